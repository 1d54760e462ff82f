package com.obdavex.alina.ActivityDetail;

import androidx.fragment.app.Fragment;

import com.obdavex.alina.Fragments.PersonalDocuments;
import com.obdavex.alina.Fragments.GenericDocuments;
import com.obdavex.alina.R;

/**
 * The personal and the general documents, one tab each. GenericDocuments asks for the user's
 * personal documents and PersonalDocuments for the general ones, so each sits under that title.
 */
public class Documents extends TabsActivity {

    @Override
    protected int layout() {
        return R.layout.activity_documents;
    }

    @Override
    protected int[] titles() {
        return new int[]{R.string.tab_documentos_personales, R.string.tab_documentos_generales};
    }

    @Override
    protected Fragment tab(int position) {
        return position == 0 ? new GenericDocuments() : new PersonalDocuments();
    }
}

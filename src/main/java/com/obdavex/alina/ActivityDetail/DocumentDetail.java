/*
 * Displays a document named by the launching intent's "url" and "type" extras in a WebView and
 * lets the user send the rendered page to the system print service. PDFs are shown through the
 * public Google Docs viewer by wrapping their URL before loading; other types load directly.
 */
package com.obdavex.alina.ActivityDetail;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.obdavex.alina.R;

public class DocumentDetail extends AppCompatActivity {

    private ImageView btnback;
    private WebView web_documentos;
    private Button btnguardar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_detail);

        btnback = findViewById(R.id.btnback);
        web_documentos = findViewById(R.id.web_documentos);
        btnguardar = findViewById(R.id.btnguardar);

        // Both extras are required; the "type" extra is compared with equals below, so it must not
        // be null.
        Log.w("url",getIntent().getStringExtra("url"));

        mostrar_documento(getIntent().getStringExtra("url"),getIntent().getStringExtra("type"));

        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnguardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                printPDF(view);
            }
        });
    }

    public void mostrar_documento(String myPdfUrl, String type){
        final ProgressDialog pd = new ProgressDialog(DocumentDetail.this);
        pd.setMessage("Loading Data...");
        pd.setCancelable(false);

        web_documentos.requestFocus();
        web_documentos.getSettings().setJavaScriptEnabled(true);

        String myPdfUrl2 = myPdfUrl;
        Log.w("myPdfUrl",myPdfUrl);

        if(type.equals("pdf")){
            // The original URL is appended unencoded as the viewer's url parameter.
            myPdfUrl2 = "https://docs.google.com/viewer?embedded=true&url="+myPdfUrl;
        }

        web_documentos.loadUrl(myPdfUrl2);
        web_documentos.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every followed link is loaded in this same WebView instead of being handed to
                // another app; returning true marks the navigation as handled.
                view.loadUrl(url);

                return true;
            }
        });

        web_documentos.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The dialog is shown on each progress update below 100 and dismissed when loading
                // reports 100; since it is not cancelable, it blocks input for the whole load.
                if (progress < 100) {
                    pd.show();
                }
                if (progress == 100) {
                    pd.dismiss();
                }
            }
        });
    }

    /**
     * Prints whatever the WebView currently renders, with default print attributes; the system
     * print UI takes over from here.
     */
    private void createWebPrintJob(WebView webView) {
// Get a PrintManager instance
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

// Get a print adapter instance
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();

// Create a print job with name and adapter instance
        String jobName = getString(R.string.app_name) + " Print Test";
        // The job name is the app's name followed by " Print Test".
        printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
    }

    // Initiate the print process
    public void printPDF(final View view) {
        createWebPrintJob(web_documentos);
    }
}

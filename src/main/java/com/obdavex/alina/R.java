package com.obdavex.alina;

public final class R {

    public static final class anim {
        public static int anim_in_top = 2130771980;
        public static int anim_out_top = 2130771981;
        public static int anim_splash = 2130771982;
        public static int hold = 2130771999;

        private anim() {
        }
    }

    public static final class color {
        public static int colorAccent = 2131034158;
        public static int colorAzul = 2131034159;
        public static int colorAzulClaro = 2131034160;
        public static int colorBlanco = 2131034161;
        public static int colorGris = 2131034162;
        public static int colorNegro = 2131034163;
        public static int colorPrimary = 2131034164;
        public static int colorPrimaryDark = 2131034165;
        public static int colorVerde = 2131034166;
        public static int colorVerdeClaro = 2131034167;
        public static int ic_launcher_background = 2131034227;

        private color() {
        }
    }

    public static final class drawable {
        public static int archivos = 2131165277;
        public static int back_verde = 2131165280;
        public static int bandera_german = 2131165281;
        public static int bandera_mexico = 2131165282;
        public static int bandera_usa = 2131165283;
        public static int btn_menu = 2131165288;
        public static int btnazul = 2131165293;
        public static int btngris = 2131165294;
        public static int btnverde = 2131165295;
        public static int btnverde_contorno = 2131165296;
        public static int cerrar = 2131165297;
        public static int chat = 2131165298;
        public static int circle = 2131165299;
        public static int citas = 2131165300;
        public static int configuracion = 2131165320;
        public static int consulta_seguimientos = 2131165321;
        public static int consulta_seguimientosv1 = 2131165322;
        public static int dialogradiuscolor = 2131165328;
        public static int dietas = 2131165329;
        public static int edtibottom = 2131165330;
        public static int hungyface = 2131165333;
        public static int hungyface_verde = 2131165334;
        public static int ic_launcher_background = 2131165337;
        public static int ic_launcher_foreground = 2131165338;
        public static int icono_aviso = 2131165343;
        public static int icono_contacto = 2131165344;
        public static int icono_correo = 2131165345;
        public static int icono_fotos = 2131165346;
        public static int icono_galeria_verde = 2131165347;
        public static int icono_grafica = 2131165348;
        public static int icono_historial = 2131165349;
        public static int icono_usuario = 2131165350;
        public static int iconos_contrasena = 2131165351;
        public static int iconos_salir = 2131165352;
        public static int logo = 2131165353;
        public static int logo_blanco = 2131165354;
        public static int logo_obdavex = 2131165355;
        public static int medias_alina_hombre = 2131165366;
        public static int medidas_alina_mujer = 2131165367;
        public static int next = 2131165379;
        public static int okface = 2131165392;
        public static int okface_vazul = 2131165393;
        public static int pagina_verde = 2131165394;
        public static int passed = 2131165395;
        public static int perfil = 2131165396;
        public static int previous = 2131165397;
        public static int seguimiento = 2131165398;
        public static int semicirculo_azul = 2131165399;
        public static int semicirculo_verde = 2131165400;
        public static int settings_verde = 2131165401;
        public static int sombra_azul = 2131165402;
        public static int swicth_conf = 2131165403;
        public static int switch_conf2 = 2131165404;
        public static int switch_track_off = 2131165405;
        public static int switch_track_on = 2131165406;
        public static int trend_2 = 2131165410;
        public static int visibility = 2131165411;
        public static int visibility_off = 2131165412;

        private drawable() {
        }
    }

    public static final class id {
        public static int btm_menos = 2131230821;
        public static int btn_historial = 2131230822;
        public static int btn_leng_eng = 2131230823;
        public static int btn_leng_esp = 2131230824;
        public static int btn_leng_ger = 2131230825;
        public static int btn_mas = 2131230826;
        public static int btn_seguimiento = 2131230827;
        public static int btnback = 2131230828;
        public static int btnclose = 2131230829;
        public static int btnenviar = 2131230830;
        public static int btnguardar = 2131230831;
        public static int btnlogin = 2131230832;
        public static int btnrecuperar = 2131230833;
        public static int calendarioF = 2131230836;
        public static int chart_cintura = 2131230848;
        public static int chart_grasa = 2131230849;
        public static int chart_musculo = 2131230850;
        public static int chart_peso = 2131230851;
        public static int checkaviso = 2131230852;
        public static int checkterminos = 2131230855;
        public static int grid_dietas = 2131230943;
        public static int imagen_medidas = 2131230961;
        public static int img_cara = 2131230962;
        public static int img_foto = 2131230963;
        public static int img_icon_visible = 2131230964;
        public static int img_rubro = 2131230965;
        public static int imgfotoperfil = 2131230966;
        public static int imglogo = 2131230967;
        public static int imglogoeasy = 2131230968;
        public static int ln_banderas = 2131230989;
        public static int ln_registro = 2131230990;
        public static int lnadmin = 2131230991;
        public static int lnalimentos = 2131230992;
        public static int lnarchivos = 2131230993;
        public static int lnaviso = 2131230994;
        public static int lncerrar = 2131230995;
        public static int lnchat = 2131230996;
        public static int lncitas = 2131230997;
        public static int lnconfiguracion = 2131230998;
        public static int lnconsultas = 2131230999;
        public static int lncontacto = 2131231000;
        public static int lncontacto_email = 2131231001;
        public static int lndietas = 2131231002;
        public static int lndocumentos = 2131231003;
        public static int lnlista = 2131231004;
        public static int lnlista_condicion = 2131231005;
        public static int lnmenu_seguimiento = 2131231006;
        public static int lnmenudia = 2131231007;
        public static int lnnotificaciones = 2131231008;
        public static int lnpassword_visible = 2131231009;
        public static int lnperfil = 2131231010;
        public static int lnsalir = 2131231011;
        public static int lnseguimiento = 2131231012;
        public static int lntarjeta = 2131231013;
        public static int lnterminos = 2131231014;
        public static int lnusuario = 2131231015;
        public static int next = 2131231081;
        public static int pager = 2131231097;
        public static int prev = 2131231111;
        public static int scr = 2131231128;
        public static int spn_evaluacion = 2131231166;
        public static int spnhora = 2131231167;
        public static int tabs = 2131231189;
        public static int textView = 2131231214;
        public static int txt_ac = 2131231240;
        public static int txt_actividad = 2131231241;
        public static int txt_admin = 2131231242;
        public static int txt_agua = 2131231243;
        public static int txt_alimento = 2131231244;
        public static int txt_antebrazo = 2131231245;
        public static int txt_brazo = 2131231246;
        public static int txt_cadera = 2131231247;
        public static int txt_cintura = 2131231248;
        public static int txt_comentarios = 2131231249;
        public static int txt_complexion = 2131231250;
        public static int txt_condicion = 2131231251;
        public static int txt_edadmeta = 2131231252;
        public static int txt_eq = 2131231253;
        public static int txt_estatura = 2131231254;
        public static int txt_evaluacion = 2131231255;
        public static int txt_fecha = 2131231256;
        public static int txt_fecha_admin = 2131231257;
        public static int txt_fecha_user = 2131231258;
        public static int txt_grasa = 2131231259;
        public static int txt_gvisceral = 2131231260;
        public static int txt_ideal = 2131231261;
        public static int txt_leng_eng = 2131231262;
        public static int txt_leng_esp = 2131231263;
        public static int txt_leng_ger = 2131231264;
        public static int txt_masa = 2131231265;
        public static int txt_mensaje = 2131231266;
        public static int txt_menudia = 2131231267;
        public static int txt_metabolismo = 2131231268;
        public static int txt_muneca = 2131231269;
        public static int txt_musculo = 2131231270;
        public static int txt_nombre = 2131231271;
        public static int txt_numero = 2131231272;
        public static int txt_pantorrilla = 2131231273;
        public static int txt_pecho = 2131231274;
        public static int txt_peso = 2131231275;
        public static int txt_real = 2131231276;
        public static int txt_rubro = 2131231277;
        public static int txt_tipo = 2131231278;
        public static int txt_tobillo = 2131231279;
        public static int txt_user = 2131231280;
        public static int txtabdomen = 2131231281;
        public static int txtagua = 2131231282;
        public static int txtaltura = 2131231283;
        public static int txtantebrazo = 2131231284;
        public static int txtapellidos = 2131231285;
        public static int txtaviso = 2131231286;
        public static int txtavisos = 2131231287;
        public static int txtbrazo = 2131231288;
        public static int txtcadera = 2131231289;
        public static int txtcintura = 2131231290;
        public static int txtcomentarios = 2131231291;
        public static int txtcontacto = 2131231292;
        public static int txtcorreo = 2131231293;
        public static int txtdieta_completa = 2131231294;
        public static int txtdieta_hoy = 2131231295;
        public static int txtedad_metabolica = 2131231296;
        public static int txtelefono = 2131231297;
        public static int txtfecha = 2131231298;
        public static int txtgrasa = 2131231299;
        public static int txtgrasa_visceral = 2131231300;
        public static int txtmail = 2131231301;
        public static int txtmasa = 2131231302;
        public static int txtmejorpeso = 2131231303;
        public static int txtmetabolismo_basal = 2131231304;
        public static int txtmuneca = 2131231305;
        public static int txtmusculo = 2131231306;
        public static int txtmuslo_medidas = 2131231307;
        public static int txtnombre = 2131231308;
        public static int txtnotificaciones = 2131231309;
        public static int txtpantorrilla_medidas = 2131231310;
        public static int txtpass = 2131231311;
        public static int txtpassword = 2131231312;
        public static int txtpecho = 2131231313;
        public static int txtpeso = 2131231314;
        public static int txtpeso_esperado = 2131231315;
        public static int txtrecuperar = 2131231316;
        public static int txtsalir = 2131231317;
        public static int txtterminos = 2131231318;
        public static int txttextofavorite = 2131231319;
        public static int txttobillo = 2131231320;
        public static int webV1 = 2131231330;
        public static int web_documento = 2131231331;
        public static int web_documentos = 2131231332;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_appointments = 2131427356;
        public static int activity_chat = 2131427357;
        public static int activity_daily_follow_up = 2131427358;
        public static int activity_diets = 2131427359;
        public static int activity_document_detail = 2131427360;
        public static int activity_documents = 2131427361;
        public static int activity_forgot_password = 2131427362;
        public static int activity_general_tracking = 2131427363;
        public static int activity_login = 2131427364;
        public static int activity_main = 2131427365;
        public static int activity_medical_history = 2131427366;
        public static int activity_profile = 2131427367;
        public static int activity_setting = 2131427368;
        public static int activity_splash = 2131427369;
        public static int activity_tracking_detail = 2131427370;
        public static int dialog_connection = 2131427387;
        public static int dialog_daily_diet = 2131427388;
        public static int dialog_load = 2131427389;
        public static int fragment_diet_week = 2131427390;
        public static int fragment_food_table = 2131427391;
        public static int fragment_generic_documents = 2131427392;
        public static int fragment_graphics_profile = 2131427393;
        public static int fragment_my_appointments = 2131427394;
        public static int fragment_my_diet = 2131427395;
        public static int fragment_new_appointment = 2131427396;
        public static int fragment_personal_documents = 2131427397;
        public static int fragment_profile_data = 2131427398;
        public static int fragment_profile_tracking = 2131427399;
        public static int fragment_tracing_daily = 2131427400;
        public static int item_appointment = 2131427401;
        public static int item_chat = 2131427402;
        public static int item_condition = 2131427403;
        public static int item_daily_menu = 2131427404;
        public static int item_diet = 2131427405;
        public static int item_document = 2131427406;
        public static int item_tracking = 2131427407;
        public static int item_tracking_daily = 2131427408;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_foreground = 2131492865;
        public static int ic_launcher_round = 2131492866;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131689500;
        public static int btn_volver = 2131689504;
        public static int default_web_client_id = 2131689528;
        public static int firebase_database_url = 2131689534;
        public static int gcm_defaultSenderId = 2131689535;
        public static int google_api_key = 2131689536;
        public static int google_app_id = 2131689537;
        public static int google_crash_reporting_api_key = 2131689538;
        public static int google_storage_bucket = 2131689539;
        public static int login_aviso = 2131689543;
        public static int login_email = 2131689544;
        public static int login_iniciar_sesion = 2131689545;
        public static int login_mensaje_colocar_datos = 2131689546;
        public static int login_mensaje_terminos = 2131689547;
        public static int login_mensaje_usuario_incorrecto = 2131689548;
        public static int login_nuevo_usuario_ans = 2131689549;
        public static int login_olvidaste_contrasenia = 2131689550;
        public static int login_password = 2131689551;
        public static int login_registrate_aqui = 2131689552;
        public static int login_terminos = 2131689553;
        public static int main_archivos = 2131689554;
        public static int main_chat = 2131689555;
        public static int main_citas = 2131689556;
        public static int main_configuracion = 2131689557;
        public static int main_consultas = 2131689558;
        public static int main_dietas = 2131689559;
        public static int main_perfil = 2131689560;
        public static int main_seguimiento = 2131689561;
        public static int misconsultas_listado_actual = 2131689582;
        public static int misconsultas_listado_condicion = 2131689583;
        public static int misconsultas_listado_ideal = 2131689584;
        public static int misconsultas_online_abd = 2131689585;
        public static int misconsultas_online_abdomen = 2131689586;
        public static int misconsultas_online_agua = 2131689587;
        public static int misconsultas_online_altura = 2131689588;
        public static int misconsultas_online_antebrazo = 2131689589;
        public static int misconsultas_online_brazo = 2131689590;
        public static int misconsultas_online_cadera = 2131689591;
        public static int misconsultas_online_cintura = 2131689592;
        public static int misconsultas_online_efisica = 2131689593;
        public static int misconsultas_online_emeta = 2131689594;
        public static int misconsultas_online_grasa_visc = 2131689595;
        public static int misconsultas_online_guardar_seguimiento = 2131689596;
        public static int misconsultas_online_informacion_adicional = 2131689597;
        public static int misconsultas_online_informacion_gen = 2131689598;
        public static int misconsultas_online_masa = 2131689599;
        public static int misconsultas_online_med_perimetros = 2131689600;
        public static int misconsultas_online_mejor_peso = 2131689601;
        public static int misconsultas_online_mejor_peso_corto = 2131689602;
        public static int misconsultas_online_meta_bas = 2131689603;
        public static int misconsultas_online_muneca = 2131689604;
        public static int misconsultas_online_muslo = 2131689605;
        public static int misconsultas_online_pantorrilla = 2131689606;
        public static int misconsultas_online_pecho = 2131689607;
        public static int misconsultas_online_peso = 2131689608;
        public static int misconsultas_online_pesperado = 2131689609;
        public static int misconsultas_online_tobillo = 2131689610;
        public static int misconsultas_seg_actividad = 2131689611;
        public static int misconsultas_seg_agua = 2131689612;
        public static int misconsultas_seg_antebrazo = 2131689613;
        public static int misconsultas_seg_brazo = 2131689614;
        public static int misconsultas_seg_cadera = 2131689615;
        public static int misconsultas_seg_cintura = 2131689616;
        public static int misconsultas_seg_comentarios = 2131689617;
        public static int misconsultas_seg_complexion = 2131689618;
        public static int misconsultas_seg_emetabolica = 2131689619;
        public static int misconsultas_seg_estatura = 2131689620;
        public static int misconsultas_seg_evfisica = 2131689621;
        public static int misconsultas_seg_fecha = 2131689622;
        public static int misconsultas_seg_general = 2131689623;
        public static int misconsultas_seg_grasa = 2131689624;
        public static int misconsultas_seg_grasavis = 2131689625;
        public static int misconsultas_seg_masa = 2131689626;
        public static int misconsultas_seg_medidas = 2131689627;
        public static int misconsultas_seg_metbasal = 2131689628;
        public static int misconsultas_seg_muneca = 2131689629;
        public static int misconsultas_seg_musculo = 2131689630;
        public static int misconsultas_seg_p_actual = 2131689631;
        public static int misconsultas_seg_pantorrilla = 2131689632;
        public static int misconsultas_seg_pecho = 2131689633;
        public static int misconsultas_seg_perimetros = 2131689634;
        public static int misconsultas_seg_tobillo = 2131689635;
        public static int misconsultas_titulo_condicion_online = 2131689636;
        public static int misconsultas_titulo_consulta = 2131689637;
        public static int misconsultas_titulo_graficas_seguimiento = 2131689638;
        public static int misconsultas_titulo_grasa = 2131689639;
        public static int misconsultas_titulo_historial = 2131689640;
        public static int misconsultas_titulo_musculo = 2131689641;
        public static int misconsultas_titulo_nota_desliza = 2131689642;
        public static int misconsultas_titulo_perimetro = 2131689643;
        public static int misconsultas_titulo_peso = 2131689644;
        public static int misconsultas_titulo_seguimiento = 2131689645;
        public static int perfil_apellidos = 2131689686;
        public static int perfil_contrasenia = 2131689687;
        public static int perfil_correo = 2131689688;
        public static int perfil_guardar = 2131689689;
        public static int perfil_mensaje_actualizado = 2131689690;
        public static int perfil_nombre = 2131689691;
        public static int perfil_telefono = 2131689692;
        public static int perfil_titulo = 2131689693;
        public static int project_id = 2131689694;
        public static int splash_internet = 2131689696;
        public static int titulo1Perfil = 2131689698;
        public static int titulo2Perfil = 2131689699;
        public static int titulo3Perfil = 2131689700;
        public static int setting_salir = 2131689701;
        public static int tab_documentos_generales = 2131689702;
        public static int tab_documentos_personales = 2131689703;
        public static int tab_menu_semanal = 2131689704;
        public static int tab_mi_dieta = 2131689705;
        public static int tab_mis_citas = 2131689706;
        public static int tab_nueva_cita = 2131689707;
        public static int dieta_hoy = 2131689708;
        public static int dieta_completa = 2131689709;
        public static int setting_terminos = 2131689710;
        public static int setting_aviso = 2131689711;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131755016;
        public static int AppTheme_NoActionBar = 2131755017;
        public static int TabLayoutStyle = 2131755304;

        private style() {
        }
    }

    private R() {
    }
}

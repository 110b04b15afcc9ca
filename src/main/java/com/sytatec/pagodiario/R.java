package com.sytatec.pagodiario;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static final int colorAccent = 0x7f06004a;
        public static final int colorPrimary = 0x7f06004b;
        public static final int colorPrimaryDark = 0x7f06004c;
        public static final int ic_launcher_background = 0x7f060088;
        public static final int naranja = 0x7f060262;
    }

    public static final class drawable {
        private drawable() {}

        public static final int activos = 0x7f080060;
        public static final int blocked = 0x7f0800e1;
        public static final int bordes_azul = 0x7f0800e2;
        public static final int bordes_cuadrados_azul = 0x7f0800e3;
        public static final int cloud__1_ = 0x7f0800ec;
        public static final int cloud__2_ = 0x7f0800ed;
        public static final int cobrar = 0x7f0800ee;
        public static final int crecimiento = 0x7f080102;
        public static final int finanzas = 0x7f080108;
        public static final int foto = 0x7f080109;
        public static final int friendship = 0x7f08010a;
        public static final int ic_baseline_share_24 = 0x7f08010d;
        public static final int ic_launcher_background = 0x7f080110;
        public static final int ic_launcher_foreground = 0x7f080111;
        public static final int ic_menu_camera = 0x7f080115;
        public static final int ic_menu_gallery = 0x7f080116;
        public static final int ic_menu_manage = 0x7f080117;
        public static final int ic_menu_send = 0x7f080118;
        public static final int ic_menu_share = 0x7f080119;
        public static final int ic_menu_slideshow = 0x7f08011a;
        public static final int identification = 0x7f08011f;
        public static final int marketing = 0x7f080128;
        public static final int metodo_de_pago = 0x7f080133;
        public static final int money = 0x7f080134;
        public static final int noactivos = 0x7f080140;
        public static final int pagos = 0x7f08014d;
        public static final int pagos2 = 0x7f08014e;
        public static final int perfil = 0x7f08014f;
        public static final int portafolio_profesional = 0x7f080150;
        public static final int prestamo_a_plazo = 0x7f080151;
        public static final int profile = 0x7f080152;
        public static final int proteccion_del_usuario = 0x7f080153;
        public static final int rating = 0x7f080154;
        public static final int rating__1_ = 0x7f080155;
        public static final int rounded_rectangle = 0x7f080156;
        public static final int rounded_rectangle_blanco = 0x7f080157;
        public static final int rounded_rectangle_rojo = 0x7f080158;
        public static final int rounded_rectangle_verde = 0x7f080159;
        public static final int rounded_rojo_fuerte = 0x7f08015a;
        public static final int salary = 0x7f08015b;
        public static final int side_nav_bar = 0x7f08015c;
        public static final int suscribir = 0x7f08015d;
        public static final int transferencia_movil = 0x7f080162;
        public static final int vip = 0x7f080163;
        public static final int web_management = 0x7f080164;
        public static final int youtube = 0x7f080165;
    }

    public static final class id {
        private id() {}

        public static final int _BtnAceptar = 0x7f0a000e;
        public static final int _BtnAceptarS = 0x7f0a000f;
        public static final int _BtnAjustes = 0x7f0a0010;
        public static final int _BtnBajar = 0x7f0a0011;
        public static final int _BtnClientes = 0x7f0a0012;
        public static final int _BtnCobrosDia = 0x7f0a0013;
        public static final int _BtnEliminar = 0x7f0a0014;
        public static final int _BtnEliminarPrestamo = 0x7f0a0015;
        public static final int _BtnEliminarPrestamoSimple = 0x7f0a0016;
        public static final int _BtnGuardar = 0x7f0a0017;
        public static final int _BtnGuardarPrestamo = 0x7f0a0018;
        public static final int _BtnListaClientes = 0x7f0a0019;
        public static final int _BtnPagoDiario = 0x7f0a001a;
        public static final int _BtnPagos = 0x7f0a001b;
        public static final int _BtnPrestamos = 0x7f0a001c;
        public static final int _BtnSincronizar = 0x7f0a001d;
        public static final int _BtnSubir = 0x7f0a001e;
        public static final int _BtnSuscribete = 0x7f0a001f;
        public static final int _BtnVerPagos = 0x7f0a0020;
        public static final int _BtnVerPagosS = 0x7f0a0021;
        public static final int _BtnYoutube = 0x7f0a0022;
        public static final int _Btn_Abono_CapitalS = 0x7f0a0023;
        public static final int _Btn_Aceptar = 0x7f0a0024;
        public static final int _Btn_CerrarSeccion = 0x7f0a0025;
        public static final int _Btn_Compartir = 0x7f0a0026;
        public static final int _Btn_Recuperar_Clave = 0x7f0a0027;
        public static final int _Btn_Registrar = 0x7f0a0028;
        public static final int _BuscarRespaldo = 0x7f0a0029;
        public static final int _CardPrestamos = 0x7f0a002a;
        public static final int _Lista_Cliente = 0x7f0a002b;
        public static final int _Lista_Cliente_Prest = 0x7f0a002c;
        public static final int _Lista_Pagos_Prest = 0x7f0a002d;
        public static final int _Lista_Prestamos = 0x7f0a002e;
        public static final int _RbCuotaTotal = 0x7f0a002f;
        public static final int _RbCuotaTotalS = 0x7f0a0030;
        public static final int _RbOtroMonto = 0x7f0a0031;
        public static final int _RbOtroMontoS = 0x7f0a0032;
        public static final int _RbSaldo = 0x7f0a0033;
        public static final int _RbSaldoS = 0x7f0a0034;
        public static final int _SpinerTipoPrestamo = 0x7f0a0035;
        public static final int _SpinnerModalidad = 0x7f0a0036;
        public static final int _TxtCapitalInfo = 0x7f0a0037;
        public static final int _TxtCapitalInfo2 = 0x7f0a0038;
        public static final int _TxtCapitalPrestamo = 0x7f0a0039;
        public static final int _TxtCliente = 0x7f0a003a;
        public static final int _TxtClienteLis = 0x7f0a003b;
        public static final int _TxtClientePagos = 0x7f0a003c;
        public static final int _TxtClientePagos1 = 0x7f0a003d;
        public static final int _TxtClientePagosS = 0x7f0a003e;
        public static final int _TxtCuotaAPagar = 0x7f0a003f;
        public static final int _TxtCuotaAPagar1 = 0x7f0a0040;
        public static final int _TxtCuotaAPagarS = 0x7f0a0041;
        public static final int _TxtCuotaFija = 0x7f0a0042;
        public static final int _TxtCuotaInfo = 0x7f0a0043;
        public static final int _TxtCuotaInfo2 = 0x7f0a0044;
        public static final int _TxtCuotaOp = 0x7f0a0045;
        public static final int _TxtCuotaOpS = 0x7f0a0046;
        public static final int _TxtCuotaPendiente = 0x7f0a0047;
        public static final int _TxtCuotaPendiente1 = 0x7f0a0048;
        public static final int _TxtCuotaPendienteS = 0x7f0a0049;
        public static final int _TxtCuotaTotal = 0x7f0a004a;
        public static final int _TxtCuotaTotalS = 0x7f0a004b;
        public static final int _TxtCuotasPend = 0x7f0a004c;
        public static final int _TxtCuotasPendientes = 0x7f0a004d;
        public static final int _TxtDeuda = 0x7f0a004e;
        public static final int _TxtDeuda1 = 0x7f0a004f;
        public static final int _TxtDeudaLis = 0x7f0a0050;
        public static final int _TxtDireccion = 0x7f0a0051;
        public static final int _TxtDniCliente = 0x7f0a0052;
        public static final int _TxtDniLis = 0x7f0a0053;
        public static final int _TxtDniPrestamo = 0x7f0a0054;
        public static final int _TxtEmail = 0x7f0a0055;
        public static final int _TxtEmpresaTic = 0x7f0a0056;
        public static final int _TxtEstado = 0x7f0a0057;
        public static final int _TxtEstado1 = 0x7f0a0058;
        public static final int _TxtEstadoPrestamos = 0x7f0a0059;
        public static final int _TxtEstadoRespaldo = 0x7f0a005a;
        public static final int _TxtEstadoRespaldos = 0x7f0a005b;
        public static final int _TxtEstadoS = 0x7f0a005c;
        public static final int _TxtEstadoSincronizacion = 0x7f0a005d;
        public static final int _TxtFechaPagoCuota = 0x7f0a005e;
        public static final int _TxtFechaPagoCuotaS = 0x7f0a005f;
        public static final int _TxtFechaPrestamo = 0x7f0a0060;
        public static final int _TxtFechaProxima = 0x7f0a0061;
        public static final int _TxtFecha_PagoT = 0x7f0a0062;
        public static final int _TxtGarantia = 0x7f0a0063;
        public static final int _TxtGarantiaPago = 0x7f0a0064;
        public static final int _TxtGarantiaSimple = 0x7f0a0065;
        public static final int _TxtGarantiaTickec = 0x7f0a0066;
        public static final int _TxtId = 0x7f0a0067;
        public static final int _TxtIdCliente = 0x7f0a0068;
        public static final int _TxtIdCliente1 = 0x7f0a0069;
        public static final int _TxtIdClienteS = 0x7f0a006a;
        public static final int _TxtInteresCuotaInfo2 = 0x7f0a006b;
        public static final int _TxtMontoAbonar = 0x7f0a006c;
        public static final int _TxtMontoAbonarS = 0x7f0a006d;
        public static final int _TxtNombreCliente = 0x7f0a006e;
        public static final int _TxtNombrePrest = 0x7f0a006f;
        public static final int _TxtNumPrestamo = 0x7f0a0070;
        public static final int _TxtNumPrestamoPp = 0x7f0a0071;
        public static final int _TxtNumPrestamoPpS = 0x7f0a0072;
        public static final int _TxtNumPrestamos1 = 0x7f0a0073;
        public static final int _TxtNumeroCuotas = 0x7f0a0074;
        public static final int _TxtNumeroPrestamo = 0x7f0a0075;
        public static final int _TxtNumeroPrestamoT = 0x7f0a0076;
        public static final int _TxtOtroMonto = 0x7f0a0077;
        public static final int _TxtOtroMontoS = 0x7f0a0078;
        public static final int _TxtPorCobrar = 0x7f0a0079;
        public static final int _TxtPorcentaje = 0x7f0a007a;
        public static final int _TxtPorcentajeCadaCuota = 0x7f0a007b;
        public static final int _TxtPorcentajeInfo2 = 0x7f0a007c;
        public static final int _TxtProximaFecha = 0x7f0a007d;
        public static final int _TxtSiguientecouta = 0x7f0a007e;
        public static final int _TxtSuscribete = 0x7f0a007f;
        public static final int _TxtTelefono = 0x7f0a0080;
        public static final int _TxtTipoPago = 0x7f0a0081;
        public static final int _TxtTipoPagoS = 0x7f0a0082;
        public static final int _TxtTotalInteresesGanados = 0x7f0a0083;
        public static final int _TxtUltimaFecha = 0x7f0a0084;
        public static final int _Txt_CapitalT = 0x7f0a0085;
        public static final int _Txt_Capital_Dia = 0x7f0a0086;
        public static final int _Txt_Clave = 0x7f0a0087;
        public static final int _Txt_Clave1 = 0x7f0a0088;
        public static final int _Txt_Clave2 = 0x7f0a0089;
        public static final int _Txt_Cobrazas_Dia = 0x7f0a008a;
        public static final int _Txt_Cuotas_Pendientes = 0x7f0a008b;
        public static final int _Txt_Cuotas_PendientesT = 0x7f0a008c;
        public static final int _Txt_Email_Re = 0x7f0a008d;
        public static final int _Txt_Email_Recu = 0x7f0a008e;
        public static final int _Txt_Empresa = 0x7f0a008f;
        public static final int _Txt_EstadoT = 0x7f0a0090;
        public static final int _Txt_Frecuencia1 = 0x7f0a0091;
        public static final int _Txt_Id_CLienteT = 0x7f0a0092;
        public static final int _Txt_Id_Equipo = 0x7f0a0093;
        public static final int _Txt_Interes_Dia = 0x7f0a0094;
        public static final int _Txt_MontoT = 0x7f0a0095;
        public static final int _Txt_Monto_Pendiente = 0x7f0a0096;
        public static final int _Txt_NombreT = 0x7f0a0097;
        public static final int _Txt_Numero_CuotaT = 0x7f0a0098;
        public static final int _Txt_Olvide_Clave = 0x7f0a0099;
        public static final int _Txt_Pago_Por = 0x7f0a009a;
        public static final int _Txt_PorcentajeT = 0x7f0a009b;
        public static final int _Txt_Registro = 0x7f0a009c;
        public static final int _Txt_Tipo_PrestamoP = 0x7f0a009d;
        public static final int _Txt_Usuario = 0x7f0a009e;
        public static final int _Txt_abono = 0x7f0a009f;
        public static final int _Txt_abono_CoutasEt = 0x7f0a00a0;
        public static final int _Txt_estado = 0x7f0a00a1;
        public static final int _Txt_fechaabono = 0x7f0a00a2;
        public static final int _Txt_fechapago = 0x7f0a00a3;
        public static final int _Txt_id_cliente = 0x7f0a00a4;
        public static final int _Txt_id_prest = 0x7f0a00a5;
        public static final int _Txt_id_prestamo = 0x7f0a00a6;
        public static final int _Txt_numerocuota = 0x7f0a00a7;
        public static final int _Txt_tipo = 0x7f0a00a8;
        public static final int _TxtcapitalGeneral = 0x7f0a00a9;
        public static final int _TxtcobrosGeneral = 0x7f0a00aa;
        public static final int _Txtcontenidotxt = 0x7f0a00ab;
        public static final int _TxtinteresGeneral = 0x7f0a00ac;
        public static final int _btnsuscribirme = 0x7f0a00ad;
        public static final int _compartir = 0x7f0a00ae;
        public static final int _estadoTxt = 0x7f0a00af;
        public static final int _fotoSincro = 0x7f0a00b0;
        public static final int _respaldarsd = 0x7f0a00b1;
        public static final int _restaurarsd = 0x7f0a00b2;
        public static final int _soporte = 0x7f0a00b3;
        public static final int _txtName = 0x7f0a00b4;
        public static final int _txtPrecio = 0x7f0a00b5;
        public static final int _txtPremium2 = 0x7f0a00b6;
        public static final int _txt_version = 0x7f0a00b7;
        public static final int adView = 0x7f0a00f2;
        public static final int adView10 = 0x7f0a00f3;
        public static final int adView11 = 0x7f0a00f4;
        public static final int adView11S = 0x7f0a00f5;
        public static final int adView12 = 0x7f0a00f6;
        public static final int adView2 = 0x7f0a00f7;
        public static final int adView36 = 0x7f0a00f8;
        public static final int adView37 = 0x7f0a00f9;
        public static final int adView39 = 0x7f0a00fa;
        public static final int adView5 = 0x7f0a00fb;
        public static final int adView6 = 0x7f0a00fc;
        public static final int adView7 = 0x7f0a00fd;
        public static final int adView8 = 0x7f0a00fe;
        public static final int adView89 = 0x7f0a00ff;
        public static final int adView9 = 0x7f0a0100;
        public static final int cardView = 0x7f0a015f;
        public static final int cardView2 = 0x7f0a0160;
        public static final int cardView3 = 0x7f0a0161;
        public static final int cardView3S = 0x7f0a0162;
        public static final int cardView4 = 0x7f0a0163;
        public static final int content = 0x7f0a0180;
        public static final int divider = 0x7f0a01a2;
        public static final int lbl_soporte = 0x7f0a0201;
        public static final int lbl_soporte3 = 0x7f0a0202;
        public static final int lbl_soporteddt = 0x7f0a0203;
        public static final int linearLayout = 0x7f0a020b;
        public static final int politica_privacidad = 0x7f0a0280;
        public static final int radioGroup = 0x7f0a0286;
        public static final int radioGroupS = 0x7f0a0287;
        public static final int scrollView2 = 0x7f0a029e;
        public static final int scrollView3 = 0x7f0a029f;
        public static final int textInputLayout = 0x7f0a02ef;
        public static final int textInputLayout10 = 0x7f0a02f0;
        public static final int textInputLayout11 = 0x7f0a02f1;
        public static final int textInputLayout12 = 0x7f0a02f2;
        public static final int textInputLayout13 = 0x7f0a02f3;
        public static final int textInputLayout15 = 0x7f0a02f4;
        public static final int textInputLayout16 = 0x7f0a02f5;
        public static final int textInputLayout18 = 0x7f0a02f6;
        public static final int textInputLayout19 = 0x7f0a02f7;
        public static final int textInputLayout2 = 0x7f0a02f8;
        public static final int textInputLayout20 = 0x7f0a02f9;
        public static final int textInputLayout23 = 0x7f0a02fa;
        public static final int textInputLayout23S = 0x7f0a02fb;
        public static final int textInputLayout27 = 0x7f0a02fc;
        public static final int textInputLayout27S = 0x7f0a02fd;
        public static final int textInputLayout3 = 0x7f0a02fe;
        public static final int textInputLayout4 = 0x7f0a02ff;
        public static final int textInputLayout5 = 0x7f0a0300;
        public static final int textInputLayout6 = 0x7f0a0301;
        public static final int textInputLayout7 = 0x7f0a0302;
        public static final int textInputLayout8 = 0x7f0a0303;
        public static final int textInputLayout9 = 0x7f0a0304;
        public static final int textView = 0x7f0a0309;
        public static final int textView12icono = 0x7f0a030a;
        public static final int textView15 = 0x7f0a030b;
        public static final int textView17 = 0x7f0a030c;
        public static final int textView18 = 0x7f0a030d;
        public static final int textView2 = 0x7f0a030e;
        public static final int textView20 = 0x7f0a030f;
        public static final int textView21 = 0x7f0a0310;
        public static final int textView22 = 0x7f0a0311;
        public static final int textView23 = 0x7f0a0312;
        public static final int textView24 = 0x7f0a0313;
        public static final int textView24P = 0x7f0a0314;
        public static final int textView24S = 0x7f0a0315;
        public static final int textView25 = 0x7f0a0316;
        public static final int textView26 = 0x7f0a0317;
        public static final int textView26P = 0x7f0a0318;
        public static final int textView26S = 0x7f0a0319;
        public static final int textView27 = 0x7f0a031a;
        public static final int textView28 = 0x7f0a031b;
        public static final int textView29 = 0x7f0a031c;
        public static final int textView29P = 0x7f0a031d;
        public static final int textView29S = 0x7f0a031e;
        public static final int textView3 = 0x7f0a031f;
        public static final int textView30 = 0x7f0a0320;
        public static final int textView31 = 0x7f0a0321;
        public static final int textView32 = 0x7f0a0322;
        public static final int textView33 = 0x7f0a0323;
        public static final int textView33P = 0x7f0a0324;
        public static final int textView33S = 0x7f0a0325;
        public static final int textView34 = 0x7f0a0326;
        public static final int textView35 = 0x7f0a0327;
        public static final int textView36 = 0x7f0a0328;
        public static final int textView36P = 0x7f0a0329;
        public static final int textView36S = 0x7f0a032a;
        public static final int textView37 = 0x7f0a032b;
        public static final int textView38 = 0x7f0a032c;
        public static final int textView39 = 0x7f0a032d;
        public static final int textView4 = 0x7f0a032e;
        public static final int textView40 = 0x7f0a032f;
        public static final int textView40P = 0x7f0a0330;
        public static final int textView40S = 0x7f0a0331;
        public static final int textView41 = 0x7f0a0332;
        public static final int textView42 = 0x7f0a0333;
        public static final int textView43 = 0x7f0a0334;
        public static final int textView44 = 0x7f0a0335;
        public static final int textView45 = 0x7f0a0336;
        public static final int textView47 = 0x7f0a0337;
        public static final int textView48 = 0x7f0a0338;
        public static final int textView49 = 0x7f0a0339;
        public static final int textView50 = 0x7f0a033a;
        public static final int textView51 = 0x7f0a033b;
        public static final int textView52 = 0x7f0a033c;
        public static final int textView53 = 0x7f0a033d;
        public static final int textView54 = 0x7f0a033e;
        public static final int textView55 = 0x7f0a033f;
        public static final int textView55S = 0x7f0a0340;
        public static final int textView56 = 0x7f0a0341;
        public static final int textView57 = 0x7f0a0342;
        public static final int textView58 = 0x7f0a0343;
        public static final int textView59 = 0x7f0a0344;
        public static final int textView60 = 0x7f0a0345;
        public static final int textView61 = 0x7f0a0346;
        public static final int textView62 = 0x7f0a0347;
        public static final int textView63 = 0x7f0a0348;
        public static final int textView64 = 0x7f0a0349;
        public static final int textView65 = 0x7f0a034a;
        public static final int textView66 = 0x7f0a034b;
        public static final int textView67 = 0x7f0a034c;
        public static final int textView68 = 0x7f0a034d;
        public static final int textView69 = 0x7f0a034e;
        public static final int textView70 = 0x7f0a034f;
        public static final int textView71 = 0x7f0a0350;
        public static final int textView72 = 0x7f0a0351;
        public static final int textView73 = 0x7f0a0352;
        public static final int textView74 = 0x7f0a0353;
        public static final int textView75 = 0x7f0a0354;
        public static final int textView76 = 0x7f0a0355;
        public static final int textView77 = 0x7f0a0356;
        public static final int textView78 = 0x7f0a0357;
        public static final int textView79 = 0x7f0a0358;
        public static final int textView80 = 0x7f0a0359;
        public static final int textView81 = 0x7f0a035a;
        public static final int textView82 = 0x7f0a035b;
        public static final int textView84 = 0x7f0a035c;
        public static final int textView85 = 0x7f0a035d;
        public static final int textView86 = 0x7f0a035e;
        public static final int textView87 = 0x7f0a035f;
        public static final int textView90 = 0x7f0a0360;
        public static final int textView92 = 0x7f0a0361;
        public static final int txtBuscarCliente = 0x7f0a037d;
        public static final int txtBuscarPrestamos = 0x7f0a037e;
        public static final int txt_description = 0x7f0a037f;
        public static final int txt_price = 0x7f0a0380;
        public static final int txt_product_name = 0x7f0a0381;
    }

    public static final class layout {
        private layout() {}

        public static final int actividad_ajustes = 0x7f0d001c;
        public static final int actividad_clientes = 0x7f0d001d;
        public static final int actividad_compras_en_app = 0x7f0d001e;
        public static final int actividad_crear_prestamo = 0x7f0d001f;
        public static final int actividad_lista_clientes = 0x7f0d0020;
        public static final int actividad_lista_clientes_pres = 0x7f0d0021;
        public static final int actividad_lista_prestamos = 0x7f0d0022;
        public static final int actividad_pago_simple = 0x7f0d0023;
        public static final int actividad_pagos = 0x7f0d0024;
        public static final int actividad_recuperar_clave = 0x7f0d0025;
        public static final int actividad_registro = 0x7f0d0026;
        public static final int actividad_restaurar_sd = 0x7f0d0027;
        public static final int actividad_resumen_general = 0x7f0d0028;
        public static final int actividad_sincronizar = 0x7f0d0029;
        public static final int actividad_ticket_abono = 0x7f0d002a;
        public static final int activity_lista_pagos_prestamos = 0x7f0d002b;
        public static final int activity_main = 0x7f0d002c;
        public static final int card_clientes = 0x7f0d003b;
        public static final int card_pago_prestamos = 0x7f0d003c;
        public static final int card_prestamos = 0x7f0d003d;
        public static final int layout_product_display = 0x7f0d004e;
        public static final int soporte = 0x7f0d00a4;
    }

    public static final class menu {
        private menu() {}

        public static final int menu = 0x7f0e0001;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 0x7f0f0000;
        public static final int ic_launcher_foreground = 0x7f0f0001;
        public static final int ic_launcher_round = 0x7f0f0002;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 0x7f120052;
        public static final int com_google_firebase_crashlytics_mapping_file_id = 0x7f12005c;
        public static final int default_web_client_id = 0x7f120070;
        public static final int gcm_defaultSenderId = 0x7f120079;
        public static final int google_api_key = 0x7f12007a;
        public static final int google_app_id = 0x7f12007b;
        public static final int google_crash_reporting_api_key = 0x7f12007c;
        public static final int google_storage_bucket = 0x7f12007d;
        public static final int project_id = 0x7f1200d5;
    }

    public static final class style {
        private style() {}

        public static final int Theme_PagoDiario = 0x7f130286;
    }

    public static final class xml {
        private xml() {}

        public static final int backup_rules = 0x7f150000;
        public static final int data_extraction_rules = 0x7f150001;
        public static final int provider_paths = 0x7f150003;
    }
}

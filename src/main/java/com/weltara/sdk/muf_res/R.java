package com.weltara.sdk.muf_res;

public final class R {

  private R() {}

  public static final class string {

    public static int app_name = 2131820707;
    public static int facebook_app_id = 2131820782;
    public static int facebook_client_token = 2131820783;
    public static int notification_channelid = 2131820889;
    public static int game_view_content_description = 2131820790;

    private string() {}
  }
  public static final class color {
    public static int fcm_test_color = 2131099825;

    private color() {}
  }
  public static final class drawable {
    public static int gcm_icon = 2131230954;
    public static int not = 2131231044;
    public static int qk_game_loading = 2131231069;

    public static int qk_game_load01 = 2131231060;
    public static int qk_game_load02 = 2131231061;
    public static int qk_game_load03 = 2131231062;
    public static int qk_game_load04 = 2131231063;
    public static int qk_game_load05 = 2131231064;
    public static int qk_game_load06 = 2131231065;
    public static int qk_game_load07 = 2131231066;
    public static int qk_game_load08 = 2131231067;

    public static int qk_game_loadbg = 2131231068;


    private drawable() {}
  }
  public static final class id {
    public static int progressbar_view = 2131296938;

    public static int qk_img_loading = 2131296972;

    private id() {}
  }
  public static final class layout {
    public static int layoutmain = 2131493050;
    public static int clear = 2131493002;
    public static int qk_game_view_loading = 2131493119;

    private layout() {}
  }
  public static final class mipmap {
    public static int app_icon = 2131623936;
    public static int app_icon_background = 2131623937;
    public static int app_icon_foreground = 2131623938;
    public static int app_icon_round = 2131623939;

    private mipmap() {}
  }

  public static final class style {
    public static int UnityThemeSelector_Translucent = 2131886804;
    public static int BaseUnityTheme = 2131886350;
    public static int UnityThemeSelector = 2131886803;

    public static int qk_game_style_loading = 2131887181;

    private style() {}
  }
  public static final class xml {
    public static int file_paths = 2132017154;
    public static int filepaths = 2132017156;

    private xml() {}
  }
}

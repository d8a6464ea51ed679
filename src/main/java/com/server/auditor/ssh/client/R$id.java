/*
 * Declares a table of int constants and nothing else. Each public static final field binds an
 * identifier to a fixed integer, and other code names the identifier instead of writing the
 * number. These are compile-time constants, so Java copies each value into every class that reads
 * it when that class is compiled; a changed value here reaches other classes only once they are
 * recompiled too. Every value shares the upper half 0x7f0d, and the lower half runs from 0x0000 at
 * action_bar_activity_content to 0x0249 at uv_action_contact. There are no methods, no mutable
 * state and no call order to keep.
 */
package com.server.auditor.ssh.client;

/**
 * The class is final and declares no constructor, so it cannot be subclassed, and every member is
 * static, so an instance would carry nothing. Its name contains a dollar sign, which Java accepts
 * in identifiers, so code that uses these constants must name the class exactly as R$id.
 */
public final class R$id {
  /**
   * These three execute-row names begin with a capital C, like the read row, while checkBoxWriteO,
   * checkBoxWriteR and checkBoxWriteA begin with a lowercase c. Java identifiers are
   * case-sensitive, so each must be written exactly as declared. The values run O, R, A as 0x13b,
   * 0x13c, 0x13d, even though the declarations are listed in the order A, O, R.
   */
  public static final int CheckBoxExeA=0x7f0d013d;
  public static final int CheckBoxExeO=0x7f0d013b;
  public static final int CheckBoxExeR=0x7f0d013c;
  /**
   * The nine permission check boxes form three runs of three consecutive values. Read is 0x133 to
   * 0x135, write is 0x137 to 0x139 and execute is 0x13b to 0x13d, so each run starts 4 after the
   * last: 0x133, then 0x137, then 0x13b. The single gaps are taken by TextView01 at 0x132,
   * textView1 at 0x136 and TextView02 at 0x13a. A lookup by offset from CheckBoxReadO would
   * therefore need a step of 4 between rows, not 3.
   */
  public static final int CheckBoxReadA=0x7f0d0135;
  public static final int CheckBoxReadO=0x7f0d0133;
  public static final int CheckBoxReadR=0x7f0d0134;
  public static final int ImageButtonFacebook=0x7f0d00bf;
  public static final int ImageButtonGPlus=0x7f0d00c1;
  public static final int ImageButtonTwitter=0x7f0d00c0;
  public static final int ImageViewQuickConnect=0x7f0d00dd;
  public static final int LinLay=0x7f0d0115;
  public static final int LinearLayout1=0x7f0d0156;
  public static final int LinlayButtons=0x7f0d00f4;
  public static final int PinView=0x7f0d01c5;
  public static final int ScrollView1=0x7f0d0098;
  /**
   * TextView01 and TextView02 differ from textView1 and textView2 only in case and zero-padding,
   * yet they hold unrelated values (0x132 and 0x13a against 0x136 and 0x12f). Each is reached by
   * its exact name alone.
   */
  public static final int TextView01=0x7f0d0132;
  public static final int TextView02=0x7f0d013a;
  public static final int a_More=0x7f0d022d;
  public static final int action0=0x7f0d011b;
  /**
   * Declarations here are sorted roughly by name, not by value, so neighbours in the listing can
   * be far apart numerically. action_bar is 0x005e, while the very next field is 0x0000. The
   * action-bar family is contiguous only by value: action_bar_root 0x59, action_mode_bar_stub
   * 0x5a, action_mode_bar 0x5b, decor_content_parent 0x5c, action_bar_container 0x5d, action_bar
   * 0x5e, action_context_bar 0x5f.
   */
  public static final int action_bar=0x7f0d005e;
  /**
   * This is the lowest value in the class. Its lower half is zero, but the whole int is 0x7f0d0000
   * = 2131558400. Every field here is at least that and at most 0x7f0d0249 = 2131558985, both
   * below Integer.MAX_VALUE. So every constant is positive, and neither 0 nor any negative int
   * equals one of them.
   */
  public static final int action_bar_activity_content=0x7f0d0000;
  public static final int action_bar_container=0x7f0d005d;
  public static final int action_bar_root=0x7f0d0059;
  public static final int action_bar_spinner=0x7f0d0001;
  public static final int action_bar_subtitle=0x7f0d0042;
  public static final int action_bar_title=0x7f0d0041;
  public static final int action_context_bar=0x7f0d005f;
  public static final int action_divider=0x7f0d011f;
  public static final int action_menu_divider=0x7f0d0002;
  public static final int action_menu_presenter=0x7f0d0003;
  public static final int action_mode_bar=0x7f0d005b;
  public static final int action_mode_bar_stub=0x7f0d005a;
  public static final int action_mode_close_button=0x7f0d0043;
  public static final int activeHostIcon=0x7f0d0142;
  public static final int activity_chooser_view_content=0x7f0d0044;
  public static final int add=0x7f0d0228;
  public static final int add_new_key=0x7f0d0095;
  public static final int add_to_host=0x7f0d022f;
  public static final int additionalProgressBar=0x7f0d015d;
  public static final int additional_clickable_info=0x7f0d0181;
  /**
   * Names such as adjust_height, always, bottom, center and wrap_content sit in the same class as
   * the widget ids and draw on the same value space, all in the low range 0x0c to 0x40. Java
   * forbids two fields with one name in a class, so a new widget id may not reuse any of these
   * names.
   */
  public static final int adjust_height=0x7f0d002e;
  public static final int adjust_width=0x7f0d002f;
  public static final int advanced_text_view=0x7f0d014f;
  public static final int alertTitle=0x7f0d004e;
  public static final int aliasLinearLayout=0x7f0d0163;
  public static final int alias_edit_text=0x7f0d0164;
  /**
   * These six ids are contiguous, from textview_info at 0x6e through viewgroup_footer 0x6f,
   * view_lock_pattern 0x70, button_cancel 0x71 and button_confirm 0x72 to view_group_progress_bar
   * 0x73. The digits are part of each identifier and must be spelled exactly.
   */
  public static final int alp_42447968_button_cancel=0x7f0d0071;
  public static final int alp_42447968_button_confirm=0x7f0d0072;
  public static final int alp_42447968_textview_info=0x7f0d006e;
  public static final int alp_42447968_view_group_progress_bar=0x7f0d0073;
  public static final int alp_42447968_view_lock_pattern=0x7f0d0070;
  public static final int alp_42447968_viewgroup_footer=0x7f0d006f;
  /**
   * always 0x30, collapseActionView 0x31, ifRoom 0x32, never 0x33 and withText 0x34 form one
   * contiguous run. The declaration order differs from the numeric order, so the value of a
   * neighbour in the listing cannot be inferred from its position.
   */
  public static final int always=0x7f0d0030;
  public static final int animateLayout=0x7f0d016e;
  public static final int back_button=0x7f0d0152;
  public static final int background_help_dialog=0x7f0d01e5;
  public static final int beginning=0x7f0d002c;
  public static final int blackoutLayout=0x7f0d00c6;
  /**
   * bottom at 0x1c starts a contiguous run that goes through center 0x1d, center_horizontal 0x1e,
   * center_vertical 0x1f, clip_horizontal 0x20, clip_vertical 0x21, end 0x22, fill 0x23 to
   * fill_vertical 0x25, left 0x26, right 0x27 and start 0x28, to top at 0x29. The run is scattered
   * across the alphabetical listing.
   */
  public static final int bottom=0x7f0d001c;
  public static final int bound_address_layout=0x7f0d014c;
  /**
   * Seven buttons hold the consecutive values 0x74 to 0x7a: rate_and_review_button 0x74,
   * rate_later_button 0x75, skip_rate_button 0x76, btnRate 0x77, btnReport 0x78, btnCancel 0x79
   * and btnLater 0x7a. Similar names still mean different values; btnLater is 0x7a and
   * rate_later_button is 0x75, so a view found by one id is not found by the other.
   */
  public static final int btnCancel=0x7f0d0079;
  public static final int btnLater=0x7f0d007a;
  public static final int btnRate=0x7f0d0077;
  public static final int btnReport=0x7f0d0078;
  /**
   * btnSkip 0x18d, btnSkipAll 0x18e and btnRetry 0x18f are consecutive, and textViewMessage
   * follows at 0x190.
   */
  public static final int btnRetry=0x7f0d018f;
  public static final int btnSkip=0x7f0d018d;
  public static final int btnSkipAll=0x7f0d018e;
  public static final int buttonActionMenuHeader=0x7f0d019a;
  public static final int buttonBackSpace=0x7f0d01d5;
  public static final int buttonBuySubscription=0x7f0d0112;
  /**
   * buttonCancel 0x117, buttonLogout 0x118 and buttonOk 0x119 follow editForPassword at 0x116.
   * buttonCancel is not btnCancel (0x79), and buttonBuySubscription 0x112 and
   * buttonRestoreSubscription 0x111 are distinct from buySubsButton 0x1ea and restoreSubsButton
   * 0x1eb. Each pair of look-alike names refers to separate values.
   */
  public static final int buttonCancel=0x7f0d0117;
  public static final int buttonChangePassword=0x7f0d01f6;
  public static final int buttonChangeUsername=0x7f0d01f5;
  public static final int buttonForgotPassword=0x7f0d010d;
  /**
   * Attach and detach sit one apart, and each pair comes right after a flip-animation root. For
   * identities, rootLayoutFlipAnimationIdentity is 0x9a, attach 0x9b and detach 0x9c. For keys,
   * rootLayoutFlipAnimation is 0x90, attach 0x91 and detach 0x92. For snippets,
   * startupSnippetFlipAnimation is 0x178, attach 0x179 and detach 0x17a.
   */
  public static final int buttonIdentityAttach=0x7f0d009b;
  public static final int buttonIdentityDetach=0x7f0d009c;
  public static final int buttonKeyAttach=0x7f0d0091;
  public static final int buttonKeyDetach=0x7f0d0092;
  public static final int buttonLogin=0x7f0d010f;
  public static final int buttonLogout=0x7f0d0118;
  /**
   * buttonNumPin0 comes after the other nine digits in value, not before them. buttonNumPin1 to
   * buttonNumPin9 run 0x1cb to 0x1d3, and buttonNumPin0 is 0x1d4, followed by buttonBackSpace at
   * 0x1d5. Subtracting 0x1cb and adding 1 maps ids to digits for 1 to 9 only; for example, 0x1d3 -
   * 0x1cb + 1 = 9. The same arithmetic turns buttonNumPin0 into 10, not 0.
   */
  public static final int buttonNumPin0=0x7f0d01d4;
  /**
   * The nine digit buttons 1 to 9 take consecutive values 0x1cb to 0x1d3, directly after editPin4
   * at 0x1ca. The pin screen therefore spans PinView 0x1c5, textInPinScreen 0x1c6, four edit
   * boxes, ten digits and backspace, ending at 0x1d5.
   */
  public static final int buttonNumPin1=0x7f0d01cb;
  public static final int buttonNumPin2=0x7f0d01cc;
  public static final int buttonNumPin3=0x7f0d01cd;
  public static final int buttonNumPin4=0x7f0d01ce;
  public static final int buttonNumPin5=0x7f0d01cf;
  public static final int buttonNumPin6=0x7f0d01d0;
  public static final int buttonNumPin7=0x7f0d01d1;
  public static final int buttonNumPin8=0x7f0d01d2;
  public static final int buttonNumPin9=0x7f0d01d3;
  public static final int buttonOk=0x7f0d0119;
  public static final int buttonPanel=0x7f0d0054;
  public static final int buttonRestoreSubscription=0x7f0d0111;
  /**
   * Snippet attach and detach are 0x179 and 0x17a. They lie between startupSnippetFlipAnimation
   * 0x178 and colorSchemeClickableLayout 0x17b, far from the key and identity pairs near 0x91 and
   * 0x9b.
   */
  public static final int buttonSnippetAttach=0x7f0d0179;
  public static final int buttonSnippetDetach=0x7f0d017a;
  public static final int buttonYearly=0x7f0d00ec;
  public static final int button_bar=0x7f0d0151;
  public static final int button_close=0x7f0d01b5;
  public static final int button_more=0x7f0d00e3;
  public static final int button_open_hidden_fragment=0x7f0d01d9;
  public static final int buySubsButton=0x7f0d01ea;
  public static final int cancel_action=0x7f0d011c;
  public static final int center=0x7f0d001d;
  public static final int center_horizontal=0x7f0d001e;
  public static final int center_vertical=0x7f0d001f;
  public static final int change_view=0x7f0d0235;
  public static final int charserClickableLayout=0x7f0d017d;
  public static final int charsetButton=0x7f0d017e;
  public static final int checkBoxForEnabled=0x7f0d007e;
  public static final int checkBoxForSave=0x7f0d00a1;
  public static final int checkBoxForShowPassword=0x7f0d00a0;
  public static final int checkBoxForSound=0x7f0d0080;
  public static final int checkBoxForVibration=0x7f0d007f;
  public static final int checkBoxPasswordLogin=0x7f0d010c;
  public static final int checkBoxSyncSshKeyPassword=0x7f0d010e;
  /**
   * Write-row values are 0x137, 0x138 and 0x139 for O, R and A. They sit between the read row
   * ending at 0x135 and the execute row starting at 0x13b, and textView1 at 0x136 and TextView02
   * at 0x13a fill the gaps.
   */
  public static final int checkBoxWriteA=0x7f0d0139;
  public static final int checkBoxWriteO=0x7f0d0137;
  public static final int checkBoxWriteR=0x7f0d0138;
  public static final int checkBox_hide_files=0x7f0d01a2;
  public static final int checkBox_hide_info=0x7f0d01a3;
  public static final int checkLayoutFlipAnimation=0x7f0d017f;
  public static final int checkbox=0x7f0d0056;
  public static final int checkerImage=0x7f0d0180;
  public static final int child=0x7f0d0158;
  public static final int choose_color_scheme_spinner=0x7f0d00b9;
  public static final int choose_font_size=0x7f0d00bc;
  public static final int choose_type_pf=0x7f0d013e;
  public static final int chronometer=0x7f0d0122;
  public static final int clear_all_connections=0x7f0d023b;
  public static final int clip_horizontal=0x7f0d0020;
  public static final int clip_vertical=0x7f0d0021;
  public static final int close=0x7f0d023d;
  public static final int close_all_connections=0x7f0d023a;
  public static final int close_all_sftp=0x7f0d0237;
  public static final int close_connection=0x7f0d0226;
  public static final int close_host=0x7f0d0231;
  public static final int close_layout=0x7f0d01b4;
  /**
   * This entry sits outside alphabetical order among its neighbours. Nothing in the class depends
   * on declaration order, because each field is reached by name and its value is fixed in the
   * initializer.
   */
  public static final int date_time_layout=0x7f0d01b3;
  public static final int collapseActionView=0x7f0d0031;
  public static final int colorSchemeClickableLayout=0x7f0d017b;
  public static final int connect=0x7f0d0227;
  public static final int container=0x7f0d0150;
  public static final int contentPanel=0x7f0d004f;
  public static final int content_frame=0x7f0d00ab;
  public static final int copyBtn=0x7f0d0084;
  public static final int copyModeLayout=0x7f0d0082;
  public static final int copyPasteModeLayout=0x7f0d01dc;
  public static final int copy_path=0x7f0d0241;
  public static final int current_value=0x7f0d00a2;
  public static final int custom=0x7f0d0053;
  public static final int customPanel=0x7f0d0052;
  public static final int decor_content_parent=0x7f0d005c;
  public static final int default_activity_button=0x7f0d0047;
  public static final int delete=0x7f0d022b;
  public static final int delete_key=0x7f0d0097;
  public static final int dialog=0x7f0d0035;
  public static final int dialog_search_lin_lay=0x7f0d01df;
  public static final int disableHome=0x7f0d000f;
  public static final int down=0x7f0d002b;
  public static final int drawer_layout=0x7f0d00a8;
  public static final int dropdown=0x7f0d0036;
  public static final int edit=0x7f0d0230;
  public static final int editForBoundAddress=0x7f0d014e;
  public static final int editForHost=0x7f0d0148;
  public static final int editForKnownHostKey=0x7f0d00f9;
  public static final int editForLPort=0x7f0d0145;
  public static final int editForPassPhrase=0x7f0d01ad;
  public static final int editForPassphrase=0x7f0d0129;
  public static final int editForPassword=0x7f0d0116;
  public static final int editForPrivateKey=0x7f0d01ac;
  public static final int editForPublicKey=0x7f0d01ab;
  public static final int editForRPort=0x7f0d014b;
  public static final int editForSnippetScript=0x7f0d01a9;
  public static final int editForTitleOfKnownHost=0x7f0d00f8;
  public static final int editForTitleOfPublicKey=0x7f0d01aa;
  public static final int editForTitleOfSnippet=0x7f0d01a7;
  /**
   * The four pin edit boxes are consecutive: editPin1 0x1c7, editPin2 0x1c8, editPin3 0x1c9,
   * editPin4 0x1ca. Stepping from editPin1 by 0 to 3 reaches all four, and a step of 4 lands on
   * buttonNumPin1 at 0x1cb.
   */
  public static final int editPin1=0x7f0d01c7;
  public static final int editPin2=0x7f0d01c8;
  public static final int editPin3=0x7f0d01c9;
  public static final int editPin4=0x7f0d01ca;
  public static final int editSnippetScriptLayout=0x7f0d01a8;
  public static final int editSnippetTitleLayout=0x7f0d01a6;
  public static final int editTextApplivation=0x7f0d00f1;
  public static final int editTextCombination=0x7f0d00f2;
  public static final int editTextDialog=0x7f0d00b2;
  public static final int editTextLogin=0x7f0d0107;
  public static final int editTextPassword=0x7f0d010b;
  public static final int editTextPressedKeys=0x7f0d00f3;
  public static final int editTextTagsFilter=0x7f0d01e0;
  /**
   * Labels and fields alternate by value. The script description 0x1b8 is followed by the script
   * field 0x1b9, textView_ssh_exp_loc is 0x1ba, label s1 0x1bb is followed by field s1 0x1bc,
   * file_cont is 0x1bd, and label s2 0x1be is followed by field s2 0x1bf. So each field is one
   * above the label before it.
   */
  public static final int editText_ssh_exp_s1=0x7f0d01bc;
  public static final int editText_ssh_exp_s2=0x7f0d01bf;
  public static final int editText_ssh_exp_script=0x7f0d01b9;
  public static final int edit_query=0x7f0d0060;
  public static final int email_hint=0x7f0d0106;
  public static final int empyView=0x7f0d01e3;
  public static final int end=0x7f0d0022;
  public static final int end_padder=0x7f0d0127;
  public static final int enterAlways=0x7f0d0016;
  public static final int enterAlwaysCollapsed=0x7f0d0017;
  public static final int et_port_group=0x7f0d016b;
  public static final int exitUntilCollapsed=0x7f0d0018;
  public static final int expand_activities_button=0x7f0d0045;
  public static final int expanded_menu=0x7f0d0055;
  public static final int export=0x7f0d0229;
  public static final int export_to_file=0x7f0d022a;
  public static final int export_to_host=0x7f0d0232;
  public static final int expression_new_key=0x7f0d0094;
  /**
   * fab_expand_menu_button 0x04 and fab_label 0x05 lie in the lowest block, 0x0000 to 0x000b. That
   * block also holds action_bar_activity_content, action_bar_spinner, action_menu_divider,
   * action_menu_presenter, home, progress_circular, progress_horizontal, split_action_bar, up and
   * view_offset_helper.
   */
  public static final int fab_expand_menu_button=0x7f0d0004;
  public static final int fab_label=0x7f0d0005;
  public static final int fill=0x7f0d0023;
  public static final int fill_horizontal=0x7f0d0024;
  public static final int fill_vertical=0x7f0d0025;
  public static final int fingerprint_text=0x7f0d01af;
  public static final int first_filesystem_fragment=0x7f0d019f;
  public static final int fixed=0x7f0d0037;
  public static final int floating_action_button=0x7f0d00c8;
  public static final int floating_action_menu=0x7f0d00c7;
  public static final int folder_icon=0x7f0d00b7;
  public static final int folder_layout=0x7f0d00b6;
  public static final int folder_name=0x7f0d00b8;
  public static final int fontSettingsBtn=0x7f0d017c;
  public static final int font_size_seek_bar=0x7f0d00ba;
  public static final int footer1_text=0x7f0d0182;
  public static final int footer2_text=0x7f0d0183;
  public static final int footer3_text=0x7f0d0184;
  public static final int footer_text=0x7f0d00e7;
  public static final int frame_go_premium_btn=0x7f0d00eb;
  public static final int generate=0x7f0d0233;
  public static final int generate_passphrase=0x7f0d01c3;
  public static final int generate_passphrase_repeat=0x7f0d01c4;
  public static final int gird_path_layout_parent=0x7f0d00c5;
  public static final int go_pro_Image=0x7f0d00ae;
  public static final int go_pro_layout=0x7f0d00ad;
  public static final int go_pro_text=0x7f0d00af;
  public static final int googleBtn=0x7f0d0085;
  public static final int gridEmptyView=0x7f0d00ff;
  public static final int gridView=0x7f0d00c3;
  public static final int grid_view_keys=0x7f0d0081;
  public static final int group_chooser_image_button=0x7f0d0171;
  public static final int group_textView=0x7f0d0170;
  public static final int groupsLayout=0x7f0d016f;
  public static final int header_text=0x7f0d00e6;
  public static final int help_new_pf=0x7f0d0238;
  /**
   * The numbered help texts are not consecutive, so counting from help_text_1 by offset does not
   * reach the right item. help_text_1 is 0xcb, imageViewCloseBtn takes 0xcc, and help_text_2 and
   * help_text_3 are 0xcd and 0xce. terminal_pict_1 at 0xcf, terminal_pict_2 at 0xd1 and
   * terminal_pict_3 at 0xd8 are interleaved. For example, help_text_1 + 12 = 0xd7, which is
   * help_text_10, while help_text_13 is 0xdb.
   */
  public static final int help_text_1=0x7f0d00cb;
  /**
   * The names sort as text, so help_text_10 to help_text_13 are listed before help_text_2. Their
   * values still follow numeric order: help_text_10 0xd7, help_text_11 0xd9, help_text_12 0xda,
   * help_text_13 0xdb, with terminal_pict_3 taking 0xd8.
   */
  public static final int help_text_10=0x7f0d00d7;
  public static final int help_text_11=0x7f0d00d9;
  public static final int help_text_12=0x7f0d00da;
  public static final int help_text_13=0x7f0d00db;
  public static final int help_text_2=0x7f0d00cd;
  public static final int help_text_3=0x7f0d00ce;
  public static final int help_text_4=0x7f0d00d0;
  public static final int help_text_5=0x7f0d00d2;
  public static final int help_text_6=0x7f0d00d3;
  public static final int help_text_7=0x7f0d00d4;
  public static final int help_text_8=0x7f0d00d5;
  public static final int help_text_9=0x7f0d00d6;
  public static final int help_view_pager=0x7f0d01e6;
  public static final int help_view_pager_indicator=0x7f0d01e7;
  public static final int hiddenAdditionalProgressBarFrame=0x7f0d015a;
  public static final int hidden_fragment_view_pager=0x7f0d01dd;
  /**
   * home (0x06) and homeAsUp (0x10) are unrelated values despite the shared prefix. homeAsUp
   * belongs to the run from listMode 0x0c to pin 0x1b, which also holds disableHome 0x0f, showHome
   * 0x13 and useLogo 0x15.
   */
  public static final int home=0x7f0d0006;
  public static final int homeAsUp=0x7f0d0010;
  public static final int hostNameLayout=0x7f0d0167;
  public static final int host_edit_text=0x7f0d0166;
  public static final int host_group_path_horizontal_ScrollView=0x7f0d012d;
  public static final int icon=0x7f0d0049;
  public static final int icon_image=0x7f0d00e2;
  public static final int ifRoom=0x7f0d0032;
  public static final int image=0x7f0d0046;
  public static final int imageButtonAdd=0x7f0d00f5;
  public static final int imageButtonClear=0x7f0d00f6;
  public static final int imageButtonOpen=0x7f0d0188;
  public static final int imageView1=0x7f0d0198;
  public static final int imageViewCloseBtn=0x7f0d00cc;
  public static final int imageViewFullScreen=0x7f0d0157;
  public static final int imageViewPremium=0x7f0d00ed;
  public static final int imageView_checkmark=0x7f0d0185;
  public static final int imageView_ico=0x7f0d0155;
  public static final int in_app_billing_listView=0x7f0d00ee;
  public static final int include=0x7f0d0102;
  public static final int info=0x7f0d0126;
  public static final int key_directory=0x7f0d00b5;
  public static final int key_name=0x7f0d00b4;
  public static final int key_size_edit=0x7f0d01c2;
  public static final int key_size_text=0x7f0d01ae;
  public static final int keysLayout=0x7f0d016d;
  public static final int layoutDestinationHost=0x7f0d0146;
  public static final int layoutDestinationPort=0x7f0d0149;
  public static final int layoutDialog=0x7f0d00b1;
  public static final int layoutPasswordAndBox=0x7f0d012b;
  public static final int layoutSavePassword=0x7f0d012a;
  public static final int left=0x7f0d0026;
  public static final int left_drawer_layout=0x7f0d00ac;
  public static final int left_drawer_list=0x7f0d00b0;
  public static final int line1=0x7f0d0120;
  public static final int line3=0x7f0d0124;
  public static final int linearLayout=0x7f0d00b3;
  public static final int linearLayout1=0x7f0d0105;
  /**
   * The list and grid views share a small block: swipe_refresh_layout_list_view 0xfc,
   * view_mode_flipper 0xfd, listEmptyView 0xfe and gridEmptyView 0xff. The grid's own
   * swipe_refresh_layout_grid_view 0xc2, gridView 0xc3 and textEmptyView 0xc4 lie elsewhere.
   */
  public static final int listEmptyView=0x7f0d00fe;
  public static final int listMode=0x7f0d000c;
  public static final int listView=0x7f0d006d;
  public static final int listViewSupportItems=0x7f0d01de;
  public static final int listViewWithTags=0x7f0d01e2;
  public static final int listView_ssh_exp_connections=0x7f0d01b7;
  public static final int list_item=0x7f0d0048;
  public static final int list_view_dialog=0x7f0d0101;
  public static final int llHomeScreenListViewItem=0x7f0d00e0;
  public static final int llWidgetHeader=0x7f0d00dc;
  public static final int ll_port=0x7f0d016a;
  public static final int login=0x7f0d0234;
  public static final int lvList=0x7f0d00de;
  public static final int max_font_size=0x7f0d00bd;
  public static final int max_value=0x7f0d00a4;
  public static final int media_actions=0x7f0d011e;
  public static final int menu_group_individual=0x7f0d022c;
  public static final int middle=0x7f0d002d;
  public static final int min_font_size=0x7f0d00bb;
  public static final int min_value=0x7f0d00a3;
  public static final int mini=0x7f0d002a;
  public static final int more_key=0x7f0d011a;
  public static final int multiply=0x7f0d003c;
  public static final int never=0x7f0d0033;
  public static final int newPassword=0x7f0d0114;
  public static final int next_button=0x7f0d0154;
  public static final int none=0x7f0d0011;
  public static final int normal=0x7f0d000d;
  public static final int oldPassword=0x7f0d0113;
  public static final int openHosts=0x7f0d0143;
  public static final int parallax=0x7f0d001a;
  public static final int parentPanel=0x7f0d004b;
  public static final int pass_and_key_layout=0x7f0d016c;
  public static final int passwordAndLoginViews=0x7f0d0109;
  public static final int passwordEditText=0x7f0d009d;
  public static final int password_edit_text=0x7f0d008c;
  public static final int password_hint=0x7f0d010a;
  public static final int password_hint2=0x7f0d008e;
  public static final int password_layout=0x7f0d008b;
  /**
   * Short generic names and longer look-alikes are distinct. paste is 0x245 and pasteBtn 0x88,
   * save 0x239 and save_key 0x96, delete 0x22b and delete_key 0x97. The short forms all fall in
   * the run 0x226 to 0x245, from close_connection to paste.
   */
  public static final int paste=0x7f0d0245;
  public static final int pasteBtn=0x7f0d0088;
  public static final int pasteModeLayout=0x7f0d0087;
  public static final int path_editText=0x7f0d0197;
  public static final int path_items_lin_lay=0x7f0d012e;
  public static final int permission=0x7f0d023e;
  public static final int pf_help_bound_address_imgage_view=0x7f0d014d;
  public static final int pf_help_image_view=0x7f0d013f;
  public static final int pf_under_help=0x7f0d0140;
  public static final int pin=0x7f0d001b;
  public static final int port_divider=0x7f0d0169;
  public static final int port_edit_text=0x7f0d0168;
  public static final int preferencesForSftp=0x7f0d023c;
  public static final int preview_frame_layout=0x7f0d01b1;
  public static final int preview_image=0x7f0d01b2;
  public static final int progressBar1=0x7f0d0194;
  public static final int progressBarSubscript=0x7f0d0160;
  public static final int progress_circular=0x7f0d0007;
  public static final int progress_horizontal=0x7f0d0008;
  public static final int progressbar_path_picker=0x7f0d0193;
  public static final int put_path=0x7f0d0243;
  public static final int radio=0x7f0d0058;
  public static final int radioFirstUri=0x7f0d0191;
  public static final int radioSecondUri=0x7f0d0192;
  public static final int rate_and_review_button=0x7f0d0074;
  public static final int rate_later_button=0x7f0d0075;
  public static final int relative=0x7f0d01d6;
  public static final int reloadButton=0x7f0d01f2;
  public static final int rename=0x7f0d0240;
  public static final int replicate=0x7f0d022e;
  public static final int restoreSubsButton=0x7f0d01eb;
  public static final int right=0x7f0d0027;
  /**
   * The three flip roots do not form a run. rootLayoutFlipAnimation is 0x90,
   * rootLayoutFlipAnimationIdentity 0x9a and rootLayoutFlipAnimationSshKey 0x9f. Only the first
   * two are directly followed by attach and detach buttons; after 0x9f comes
   * checkBoxForShowPassword at 0xa0.
   */
  public static final int rootLayoutFlipAnimation=0x7f0d0090;
  public static final int rootLayoutFlipAnimationIdentity=0x7f0d009a;
  public static final int rootLayoutFlipAnimationSshKey=0x7f0d009f;
  public static final int run=0x7f0d0244;
  public static final int save=0x7f0d0239;
  public static final int save_key=0x7f0d0096;
  public static final int screen=0x7f0d003d;
  public static final int screenshot=0x7f0d0187;
  public static final int screenshotLayout=0x7f0d0186;
  public static final int script_path=0x7f0d0242;
  public static final int scroll=0x7f0d0019;
  public static final int scrollView=0x7f0d0050;
  public static final int scrollable=0x7f0d0038;
  public static final int search=0x7f0d0236;
  /**
   * The search widgets take the contiguous values 0x60 to 0x6b. edit_query is 0x60, then
   * search_bar 0x61, search_badge 0x62, search_button 0x63, search_edit_frame 0x64,
   * search_mag_icon 0x65, search_plate 0x66, search_src_text 0x67, search_close_btn 0x68,
   * submit_area 0x69, search_go_btn 0x6a and search_voice_btn 0x6b. search at 0x236 and
   * search_sftp_header_lin_lay at 0x196 are outside this run.
   */
  public static final int search_badge=0x7f0d0062;
  public static final int search_bar=0x7f0d0061;
  public static final int search_button=0x7f0d0063;
  public static final int search_close_btn=0x7f0d0068;
  public static final int search_edit_frame=0x7f0d0064;
  public static final int search_go_btn=0x7f0d006a;
  public static final int search_mag_icon=0x7f0d0065;
  public static final int search_plate=0x7f0d0066;
  public static final int search_sftp_header_lin_lay=0x7f0d0196;
  public static final int search_src_text=0x7f0d0067;
  public static final int search_voice_btn=0x7f0d006b;
  public static final int second_filesystem_fragment=0x7f0d01a0;
  public static final int seekBarMaxSize=0x7f0d01a4;
  public static final int seekBarPrefBarContainer=0x7f0d018c;
  public static final int seekBarPrefUnitsLeft=0x7f0d018b;
  public static final int seekBarPrefUnitsRight=0x7f0d0189;
  public static final int seekBarPrefValue=0x7f0d018a;
  public static final int seek_bar=0x7f0d00a5;
  public static final int selectAllBtn=0x7f0d0083;
  public static final int select_dialog_listview=0x7f0d006c;
  public static final int send=0x7f0d023f;
  public static final int serverfaultBtn=0x7f0d0086;
  public static final int sftp_file_system_frame_layout=0x7f0d0195;
  public static final int sftp_listView=0x7f0d019c;
  public static final int sftp_pager=0x7f0d019d;
  public static final int sftp_root_linear_layout=0x7f0d019e;
  public static final int shortcut=0x7f0d0057;
  public static final int showCustom=0x7f0d0012;
  public static final int showHome=0x7f0d0013;
  public static final int showTitle=0x7f0d0014;
  public static final int skip_button=0x7f0d0153;
  public static final int skip_rate_button=0x7f0d0076;
  /**
   * snackbar_text 0xfa and snackbar_action 0xfb are adjacent, one below the list-view block that
   * starts at 0xfc.
   */
  public static final int snackbar_action=0x7f0d00fb;
  public static final int snackbar_text=0x7f0d00fa;
  public static final int special_items_number=0x7f0d00a7;
  public static final int spiner_dropdown_title=0x7f0d0159;
  public static final int spiner_main=0x7f0d00e8;
  public static final int spinner_type=0x7f0d01c1;
  public static final int split_action_bar=0x7f0d0009;
  public static final int src_atop=0x7f0d003e;
  public static final int src_in=0x7f0d003f;
  public static final int src_over=0x7f0d0040;
  public static final int sshKeyEditText=0x7f0d009e;
  public static final int ssh_key_chips=0x7f0d008f;
  public static final int ssh_key_layout=0x7f0d008d;
  public static final int start=0x7f0d0028;
  public static final int startupSnippetFlipAnimation=0x7f0d0178;
  public static final int startupSnippetLayout=0x7f0d0176;
  public static final int startup_snippet_chips=0x7f0d0177;
  public static final int status_bar_latest_event_content=0x7f0d011d;
  public static final int submit_area=0x7f0d0069;
  public static final int subsButtonsLinLay=0x7f0d01e9;
  public static final int subsInfoLinLay=0x7f0d01e8;
  public static final int subtitle=0x7f0d00a6;
  public static final int swipeRefreshLayoutSftp=0x7f0d019b;
  public static final int swipe_refresh_layout_grid_view=0x7f0d00c2;
  public static final int swipe_refresh_layout_list_view=0x7f0d00fc;
  public static final int switchSyncSshKeyPassword=0x7f0d01ef;
  public static final int switch_host_sftp_header_lin_lay=0x7f0d0199;
  public static final int syncLinLay=0x7f0d01f0;
  public static final int syncSettings=0x7f0d01ec;
  public static final int syncTimeTextView=0x7f0d01f1;
  public static final int tabLayout=0x7f0d007c;
  public static final int tabMode=0x7f0d000e;
  public static final int tag_button_add=0x7f0d01e1;
  public static final int tag_chooser_image_button=0x7f0d0175;
  public static final int tag_item_textView=0x7f0d00f0;
  public static final int tag_title_text_view=0x7f0d01e4;
  public static final int tagsLayout=0x7f0d0172;
  public static final int tagsTextView=0x7f0d0173;
  public static final int tags_chips_multi_auto_complete=0x7f0d0174;
  public static final int terminal_pict_1=0x7f0d00cf;
  public static final int terminal_pict_2=0x7f0d00d1;
  public static final int terminal_pict_3=0x7f0d00d8;
  public static final int terminal_preview=0x7f0d00be;
  public static final int terminal_tab_layout=0x7f0d01d8;
  public static final int terminal_view_pager=0x7f0d01d7;
  public static final int text=0x7f0d0125;
  public static final int text2=0x7f0d0123;
  public static final int textEmptyView=0x7f0d00c4;
  public static final int textForTitle=0x7f0d0128;
  public static final int textHint=0x7f0d0100;
  public static final int textInPinScreen=0x7f0d01c6;
  public static final int textSavePassword=0x7f0d012c;
  public static final int textSpacerNoButtons=0x7f0d0051;
  public static final int textTitle=0x7f0d00c9;
  public static final int textView=0x7f0d01ed;
  public static final int textView1=0x7f0d0136;
  public static final int textView2=0x7f0d012f;
  public static final int textView3=0x7f0d0130;
  public static final int textView4=0x7f0d0131;
  public static final int textViewCancel=0x7f0d01a1;
  public static final int textViewCombo=0x7f0d00f7;
  public static final int textViewCurrent=0x7f0d015e;
  public static final int textViewDesc=0x7f0d01ee;
  public static final int textViewMaxSize=0x7f0d01a5;
  public static final int textViewMessage=0x7f0d0190;
  public static final int textViewPasswordInformation=0x7f0d0108;
  public static final int textViewPreview=0x7f0d01b0;
  public static final int textViewSubLeftAt=0x7f0d0162;
  public static final int textViewSyncTitle=0x7f0d0110;
  public static final int textViewToday=0x7f0d0161;
  public static final int textViewTotal=0x7f0d015f;
  public static final int textView_ssh_exp_file_cont=0x7f0d01bd;
  public static final int textView_ssh_exp_loc=0x7f0d01ba;
  public static final int textView_ssh_exp_s1=0x7f0d01bb;
  public static final int textView_ssh_exp_s2=0x7f0d01be;
  public static final int textView_ssh_exp_script_discription=0x7f0d01b8;
  public static final int text_date=0x7f0d00e4;
  public static final int text_host=0x7f0d00ca;
  public static final int text_time=0x7f0d00e5;
  public static final int time=0x7f0d0121;
  public static final int title=0x7f0d004a;
  public static final int title_edit_text=0x7f0d0089;
  public static final int title_gen_key=0x7f0d01c0;
  public static final int title_new_key=0x7f0d0093;
  public static final int title_template=0x7f0d004d;
  public static final int toolbar=0x7f0d007b;
  public static final int toolbarCardView=0x7f0d007d;
  public static final int toolbarKey=0x7f0d01b6;
  public static final int toolbar_blackout=0x7f0d00aa;
  public static final int toolbar_layout=0x7f0d00a9;
  public static final int top=0x7f0d0029;
  public static final int topLevelLayout=0x7f0d0103;
  public static final int topLevelTextView=0x7f0d0104;
  public static final int topPanel=0x7f0d004c;
  public static final int transparentLayoutForShowAdditionalKeyboard=0x7f0d01db;
  public static final int transparentLayoutForViewKeyboard=0x7f0d01da;
  public static final int triangle=0x7f0d003a;
  public static final int tvAccessAllFeatures=0x7f0d00ef;
  public static final int tvDestinationHost=0x7f0d0147;
  public static final int tvDestinationPort=0x7f0d014a;
  public static final int tvEmptyView=0x7f0d00df;
  public static final int tvGoPremiumDescr=0x7f0d00ea;
  public static final int tvHeaderListItem=0x7f0d00e1;
  public static final int tvLocalHost=0x7f0d0141;
  public static final int tvLocalPort=0x7f0d0144;
  public static final int tvTransferFrom=0x7f0d015b;
  public static final int tvTransferTo=0x7f0d015c;
  public static final int tvYearlySubscription=0x7f0d00e9;
  public static final int underline=0x7f0d003b;
  public static final int up=0x7f0d000a;
  public static final int useLogo=0x7f0d0015;
  public static final int userEditText=0x7f0d0099;
  public static final int user_edit_text=0x7f0d0165;
  public static final int username_edit_text=0x7f0d008a;
  /**
   * The uv_-prefixed fields form two contiguous runs by value. The first runs from uv_view_flipper
   * 0x1f7 to uv_text2 0x225. The second holds uv_menu_search 0x246, uv_new_idea 0x247,
   * uv_action_search 0x248 and uv_action_contact 0x249, the highest value in the class. Close
   * names still differ: uv_password is 0x21c and uv_signin_password is 0x222.
   */
  public static final int uv_action_contact=0x7f0d0249;
  public static final int uv_action_search=0x7f0d0248;
  public static final int uv_admin_avatar=0x7f0d0214;
  public static final int uv_admin_name=0x7f0d0211;
  public static final int uv_admin_response=0x7f0d020e;
  public static final int uv_avatar=0x7f0d0203;
  public static final int uv_comment_count=0x7f0d0215;
  public static final int uv_comment_edit_text=0x7f0d01fd;
  public static final int uv_contact_button=0x7f0d0204;
  public static final int uv_container=0x7f0d01f8;
  public static final int uv_creator=0x7f0d020a;
  public static final int uv_date=0x7f0d0201;
  public static final int uv_detail=0x7f0d0218;
  public static final int uv_divider=0x7f0d0205;
  public static final int uv_email=0x7f0d01fe;
  public static final int uv_header_text=0x7f0d0206;
  public static final int uv_helpful_button=0x7f0d01fb;
  public static final int uv_helpful_section=0x7f0d01fa;
  public static final int uv_icon=0x7f0d0217;
  public static final int uv_list=0x7f0d0208;
  public static final int uv_menu_search=0x7f0d0246;
  public static final int uv_name=0x7f0d0200;
  public static final int uv_new_idea=0x7f0d0247;
  public static final int uv_password=0x7f0d021c;
  public static final int uv_post_comment=0x7f0d0216;
  public static final int uv_response_date=0x7f0d0212;
  public static final int uv_response_divider=0x7f0d0210;
  public static final int uv_response_status=0x7f0d020f;
  public static final int uv_response_text=0x7f0d0213;
  public static final int uv_select_field=0x7f0d021e;
  public static final int uv_signin_email=0x7f0d021f;
  public static final int uv_signin_forgot_password=0x7f0d0223;
  public static final int uv_signin_name=0x7f0d0220;
  public static final int uv_signin_password=0x7f0d0222;
  public static final int uv_signin_password_fields=0x7f0d0221;
  public static final int uv_status=0x7f0d0207;
  public static final int uv_subscribe=0x7f0d020b;
  public static final int uv_subscribe_checkbox=0x7f0d020d;
  public static final int uv_subscriber_count=0x7f0d020c;
  public static final int uv_suggestion_details=0x7f0d0219;
  public static final int uv_suggestion_status=0x7f0d021b;
  public static final int uv_suggestion_status_color=0x7f0d021a;
  public static final int uv_suggestion_title=0x7f0d0224;
  public static final int uv_text=0x7f0d0202;
  public static final int uv_text2=0x7f0d0225;
  public static final int uv_text_field=0x7f0d01ff;
  public static final int uv_title=0x7f0d0209;
  public static final int uv_unhelpful_button=0x7f0d01fc;
  public static final int uv_version=0x7f0d021d;
  public static final int uv_view_flipper=0x7f0d01f7;
  public static final int uv_webview=0x7f0d01f9;
  public static final int verifyEmail=0x7f0d01f4;
  public static final int verifyEmailLayout=0x7f0d01f3;
  public static final int view_mode_flipper=0x7f0d00fd;
  public static final int view_offset_helper=0x7f0d000b;
  public static final int withText=0x7f0d0034;
  /**
   * wrap_content at 0x39 belongs to the run 0x35 to 0x40, from dialog and dropdown through fixed,
   * scrollable, triangle, underline, multiply and screen to src_atop, src_in and src_over. That
   * run ends one below action_bar_title at 0x41.
   */
  public static final int wrap_content=0x7f0d0039;

}

/*
 * Holds integer identifiers for style and theme resources as public static final fields, so other
 * code can pass a named constant wherever a style id is expected instead of a bare number. The
 * class has no methods and no mutable state; it is only read. Most fields get a literal at their
 * declaration and are compile-time constants, which the Java compiler copies into each class that
 * uses them. The nine other fields are blank finals assigned in the static block at the end, so
 * reads of them go through this class at run time and first trigger its initialization.
 */
package app.resources;

import androidx.annotation.StyleRes;

/**
 * Final, so no subclass can add or hide names. With no declared constructor Java supplies a public
 * no-argument one, but an instance would carry no data because every member is static.
 */
public final class StyleResources {

    public static final int Animation_COUI = 2131755037;

    public static final int Animation_COUI_Activity = 2131755038;

    public static final int Animation_COUI_Activity_NoAlpha = 2131755039;

    @StyleRes
    public static final int Base_TextAppearance_AppCompatSupport = 2131755113;

    /**
     * Large, Medium and Small each have an _Inverse variant here, as does the unsuffixed base,
     * while Headline and Subhead have none.
     */
    @StyleRes
    public static final int Base_TextAppearance_AppCompatSupport_Headline =
            2131755114;

    @StyleRes
    public static final int Base_TextAppearance_AppCompatSupport_Inverse =
            2131755115;

    @StyleRes
    public static final int Base_TextAppearance_AppCompatSupport_Large =
            2131755116;

    @StyleRes
    public static final int Base_TextAppearance_AppCompatSupport_Large_Inverse =
            2131755117;

    @StyleRes
    public static final int Base_TextAppearance_AppCompatSupport_Medium =
            2131755118;

    @StyleRes
    public static final int Base_TextAppearance_AppCompatSupport_Medium_Inverse =
            2131755119;

    @StyleRes
    public static final int Base_TextAppearance_AppCompatSupport_Small = 2131755120;

    @StyleRes
    public static final int Base_TextAppearance_AppCompatSupport_Small_Inverse =
            2131755121;

    @StyleRes
    public static final int Base_TextAppearance_AppCompatSupport_Subhead =
            2131755122;

    @StyleRes
    public static final int ButtonBar_COUI = 2131755329;

    /**
     * The overlay constants fall into six color sets (Blue, Green, Orange, Red, SkyBlue and
     * Yellow), each with Default and First through Fifth, plus a Single set with First through
     * Tenth and no Default, and the lone Default_Patch_R. Only the names group them; nothing in
     * this class maps a color or step to its constant, so code that picks one must name it
     * directly.
     */
    @StyleRes
    public static final int COUIOverlay_Theme_Blue_Default = 2131755402;

    @StyleRes
    public static final int COUIOverlay_Theme_Blue_Fifth = 2131755403;

    @StyleRes
    public static final int COUIOverlay_Theme_Blue_First = 2131755404;

    @StyleRes
    public static final int COUIOverlay_Theme_Blue_Fourth = 2131755409;

    @StyleRes
    public static final int COUIOverlay_Theme_Blue_Second = 2131755414;

    @StyleRes
    public static final int COUIOverlay_Theme_Blue_Third = 2131755419;

    @StyleRes
    public static final int COUIOverlay_Theme_Default_Patch_R = 2131755424;

    @StyleRes
    public static final int COUIOverlay_Theme_Green_Default = 2131755425;

    @StyleRes
    public static final int COUIOverlay_Theme_Green_Fifth = 2131755426;

    @StyleRes
    public static final int COUIOverlay_Theme_Green_First = 2131755427;

    @StyleRes
    public static final int COUIOverlay_Theme_Green_Fourth = 2131755432;

    @StyleRes
    public static final int COUIOverlay_Theme_Green_Second = 2131755437;

    @StyleRes
    public static final int COUIOverlay_Theme_Green_Third = 2131755442;

    @StyleRes
    public static final int COUIOverlay_Theme_Orange_Default = 2131755447;

    @StyleRes
    public static final int COUIOverlay_Theme_Orange_Fifth = 2131755448;

    @StyleRes
    public static final int COUIOverlay_Theme_Orange_First = 2131755449;

    @StyleRes
    public static final int COUIOverlay_Theme_Orange_Fourth = 2131755454;

    @StyleRes
    public static final int COUIOverlay_Theme_Orange_Second = 2131755459;

    @StyleRes
    public static final int COUIOverlay_Theme_Orange_Third = 2131755464;

    @StyleRes
    public static final int COUIOverlay_Theme_Red_Default = 2131755469;

    @StyleRes
    public static final int COUIOverlay_Theme_Red_Fifth = 2131755470;

    @StyleRes
    public static final int COUIOverlay_Theme_Red_First = 2131755471;

    @StyleRes
    public static final int COUIOverlay_Theme_Red_Fourth = 2131755476;

    @StyleRes
    public static final int COUIOverlay_Theme_Red_Second = 2131755481;

    @StyleRes
    public static final int COUIOverlay_Theme_Red_Third = 2131755486;

    /**
     * Within the Single set the fields appear in alphabetical order, Eighth before Fifth and Ninth
     * before Second, so a field's position says nothing about its step.
     */
    @StyleRes
    public static final int COUIOverlay_Theme_Single_Eighth = 2131755491;

    @StyleRes
    public static final int COUIOverlay_Theme_Single_Fifth = 2131755496;

    /**
     * Blank final: its value comes from the static block, so unlike its literal-initialized
     * neighbours it is not a compile-time constant. Callers read it at run time, and it cannot
     * serve as a switch case label or an annotation argument.
     */
    @StyleRes
    public static final int COUIOverlay_Theme_Single_First;

    @StyleRes
    public static final int COUIOverlay_Theme_Single_Fourth = 2131755502;

    @StyleRes
    public static final int COUIOverlay_Theme_Single_Ninth = 2131755505;

    @StyleRes
    public static final int COUIOverlay_Theme_Single_Second = 2131755508;

    @StyleRes
    public static final int COUIOverlay_Theme_Single_Seventh = 2131755511;

    @StyleRes
    public static final int COUIOverlay_Theme_Single_Sixth = 2131755514;

    @StyleRes
    public static final int COUIOverlay_Theme_Single_Tenth = 2131755517;

    @StyleRes
    public static final int COUIOverlay_Theme_Single_Third = 2131755520;

    @StyleRes
    public static final int COUIOverlay_Theme_SkyBlue_Default = 2131755524;

    @StyleRes
    public static final int COUIOverlay_Theme_SkyBlue_Fifth = 2131755525;

    @StyleRes
    public static final int COUIOverlay_Theme_SkyBlue_First = 2131755526;

    @StyleRes
    public static final int COUIOverlay_Theme_SkyBlue_Fourth = 2131755531;

    @StyleRes
    public static final int COUIOverlay_Theme_SkyBlue_Second = 2131755536;

    @StyleRes
    public static final int COUIOverlay_Theme_SkyBlue_Third = 2131755541;

    @StyleRes
    public static final int COUIOverlay_Theme_Yellow_Default = 2131755546;

    @StyleRes
    public static final int COUIOverlay_Theme_Yellow_Fifth = 2131755547;

    @StyleRes
    public static final int COUIOverlay_Theme_Yellow_First = 2131755548;

    @StyleRes
    public static final int COUIOverlay_Theme_Yellow_Fourth = 2131755553;

    @StyleRes
    public static final int COUIOverlay_Theme_Yellow_Second = 2131755558;

    @StyleRes
    public static final int COUIOverlay_Theme_Yellow_Third = 2131755563;

    @StyleRes
    public static final int COUISwitchStyle = 2131755583;

    @StyleRes
    public static final int COUISwitchStyle_Dark = 2131755584;

    @StyleRes
    public static final int COUISwitchStyle_Light = 2131755585;

    @StyleRes
    public static final int COUIWindowTitle = 2131755596;

    @StyleRes
    public static final int COUIWindowTitleBackground = 2131755597;

    @StyleRes
    public static final int OverFlowMenuStyle = 2131755627;

    /**
     * The PopupMenu entry has Large and Small siblings. The eight values in this group are not
     * consecutive (2131755858, then 2131755864 for Inverse), so none can be computed by adding an
     * offset to another.
     */
    @StyleRes
    public static final int TextAppearance_COUI = 2131755858;

    @StyleRes
    public static final int TextAppearance_COUI_Inverse = 2131755864;

    @StyleRes
    public static final int TextAppearance_COUI_List_Title = 2131755870;

    @StyleRes
    public static final int TextAppearance_COUI_Preference_Summary = 2131755874;

    @StyleRes
    public static final int TextAppearance_COUI_Widget_PopupMenu = 2131755877;

    @StyleRes
    public static final int TextAppearance_COUI_Widget_PopupMenu_Large = 2131755878;

    @StyleRes
    public static final int TextAppearance_COUI_Widget_PopupMenu_Small = 2131755879;

    @StyleRes
    public static final int TextAppearance_COUI_WindowTitle = 2131755880;

    /**
     * Fields are sorted by character code, so ThemeOverrideBase comes before the Theme_COUI block
     * because 'O' sorts before '_'. Its value, 2131756196, is nonetheless larger than Theme_COUI's
     * 2131755975, so ids cannot be inferred from where a field sits.
     */
    @StyleRes
    public static final int ThemeOverrideBase = 2131756196;

    /**
     * Also set in the static block. Callers read Theme_COUI from this class when they run, so
     * changing that assignment takes effect without recompiling them.
     */
    @StyleRes
    public static final int Theme_COUI;

    /**
     * Literal-initialized fields like this one are copied into each calling class at compile time.
     * After editing such a value, every class that uses it has to be recompiled, or it keeps the
     * old number.
     */
    @StyleRes
    public static final int Theme_COUI_Blue = 2131755977;

    @StyleRes
    public static final int Theme_COUI_Blue_Alert = 2131755978;

    @StyleRes
    public static final int Theme_COUI_Blue_COUIBottomSheetDialog = 2131755979;

    /**
     * Dark and Light each have seven color subthemes (Blue, Green, Orange, Purple, Red, Skyblue,
     * Yellow), while the top-level color themes add _Alert and _COUIBottomSheetDialog only for
     * Blue, Orange, Red and Yellow. The color is spelled Skyblue here but SkyBlue in the overlay
     * set, and Java names are case-sensitive.
     */
    @StyleRes
    public static final int Theme_COUI_Dark = 2131755980;

    @StyleRes
    public static final int Theme_COUI_Dark_Blue = 2131755981;

    @StyleRes
    public static final int Theme_COUI_Dark_Green = 2131755982;

    @StyleRes
    public static final int Theme_COUI_Dark_Orange = 2131755983;

    @StyleRes
    public static final int Theme_COUI_Dark_Purple = 2131755984;

    @StyleRes
    public static final int Theme_COUI_Dark_Red = 2131755985;

    @StyleRes
    public static final int Theme_COUI_Dark_Skyblue = 2131755986;

    @StyleRes
    public static final int Theme_COUI_Dark_Yellow = 2131755987;

    @StyleRes
    public static final int Theme_COUI_Green = 2131755992;

    @StyleRes
    public static final int Theme_COUI_Light = 2131755995;

    @StyleRes
    public static final int Theme_COUI_Light_Blue = 2131755996;

    @StyleRes
    public static final int Theme_COUI_Light_Green = 2131755997;

    @StyleRes
    public static final int Theme_COUI_Light_Orange = 2131755998;

    @StyleRes
    public static final int Theme_COUI_Light_Purple = 2131755999;

    @StyleRes
    public static final int Theme_COUI_Light_Red = 2131756000;

    @StyleRes
    public static final int Theme_COUI_Light_Skyblue = 2131756001;

    @StyleRes
    public static final int Theme_COUI_Light_Yellow = 2131756002;

    @StyleRes
    public static final int Theme_COUI_Main = 2131756003;

    @StyleRes
    public static final int Theme_COUI_Main_Dark = 2131756004;

    @StyleRes
    public static final int Theme_COUI_Main_Light = 2131756005;

    @StyleRes
    public static final int Theme_COUI_Orange = 2131756006;

    @StyleRes
    public static final int Theme_COUI_Orange_Alert = 2131756007;

    @StyleRes
    public static final int Theme_COUI_Orange_COUIBottomSheetDialog = 2131756008;

    @StyleRes
    public static final int Theme_COUI_Purple = 2131756009;

    @StyleRes
    public static final int Theme_COUI_Red = 2131756010;

    @StyleRes
    public static final int Theme_COUI_Red_Alert = 2131756011;

    @StyleRes
    public static final int Theme_COUI_Red_COUIBottomSheetDialog = 2131756012;

    @StyleRes
    public static final int Theme_COUI_Skyblue = 2131756013;

    @StyleRes
    public static final int Theme_COUI_Yellow = 2131756014;

    @StyleRes
    public static final int Theme_COUI_Yellow_Alert = 2131756015;

    @StyleRes
    public static final int Theme_COUI_Yellow_COUIBottomSheetDialog = 2131756016;

    @StyleRes
    public static final int Widget_COUI_AutoCompleteTextView = 2131756275;

    @StyleRes
    public static final int Widget_COUI_Button = 2131756276;

    @StyleRes
    public static final int Widget_COUI_Button_Dark = 2131756277;

    /**
     * Large and Small each have Borderless, Light and four ButtonNew forms (plain, HalfColor,
     * Secondary, Translate). Large adds TinyFull variants and Small adds TinySmall ones, so no
     * Small TinyFull or Large TinySmall constant is declared.
     */
    @StyleRes
    public static final int Widget_COUI_Button_Large = 2131756278;

    @StyleRes
    public static final int Widget_COUI_Button_Large_Borderless = 2131756279;

    @StyleRes
    public static final int Widget_COUI_Button_Large_ButtonNew = 2131756280;

    @StyleRes
    public static final int Widget_COUI_Button_Large_ButtonNew_HalfColor = 2131756281;

    @StyleRes
    public static final int Widget_COUI_Button_Large_ButtonNew_Secondary = 2131756282;

    @StyleRes
    public static final int Widget_COUI_Button_Large_ButtonNew_Translate = 2131756283;

    @StyleRes
    public static final int Widget_COUI_Button_Large_Light = 2131756284;

    @StyleRes
    public static final int Widget_COUI_Button_Large_TinyFull = 2131756285;

    @StyleRes
    public static final int Widget_COUI_Button_Large_TinyFull_Dark = 2131756286;

    @StyleRes
    public static final int Widget_COUI_Button_Large_TinyFull_Light = 2131756287;

    @StyleRes
    public static final int Widget_COUI_Button_Large_TinyFull_Secondary = 2131756288;

    @StyleRes
    public static final int Widget_COUI_Button_Small = 2131756289;

    @StyleRes
    public static final int Widget_COUI_Button_Small_Borderless = 2131756290;

    @StyleRes
    public static final int Widget_COUI_Button_Small_ButtonNew = 2131756291;

    @StyleRes
    public static final int Widget_COUI_Button_Small_ButtonNew_HalfColor = 2131756292;

    @StyleRes
    public static final int Widget_COUI_Button_Small_ButtonNew_Secondary = 2131756293;

    @StyleRes
    public static final int Widget_COUI_Button_Small_ButtonNew_Translate = 2131756294;

    @StyleRes
    public static final int Widget_COUI_Button_Small_Light = 2131756295;

    @StyleRes
    public static final int Widget_COUI_Button_Small_TinySmall = 2131756296;

    @StyleRes
    public static final int Widget_COUI_Button_Small_TinySmall_HalfColor = 2131756297;

    @StyleRes
    public static final int Widget_COUI_Button_Small_TinySmall_Secondary = 2131756298;

    @StyleRes
    public static final int Widget_COUI_Button_Small_TinySmall_Translate = 2131756299;

    @StyleRes
    public static final int Widget_COUI_COUINoContentStyle = 2131756331;

    /**
     * COUICheckBox (plain and Shape) and CheckBox (plain, Icon and Shape) are separate constants
     * with different values, so choosing one name over the other selects a different style.
     */
    @StyleRes
    public static final int Widget_COUI_CompoundButton_COUICheckBox = 2131756339;

    @StyleRes
    public static final int Widget_COUI_CompoundButton_COUICheckBox_Shape = 2131756340;

    @StyleRes
    public static final int Widget_COUI_CompoundButton_CheckBox = 2131756341;

    @StyleRes
    public static final int Widget_COUI_CompoundButton_CheckBox_Icon = 2131756342;

    @StyleRes
    public static final int Widget_COUI_CompoundButton_CheckBox_Shape = 2131756343;

    @StyleRes
    public static final int Widget_COUI_CompoundButton_RadioButton = 2131756344;

    @StyleRes
    public static final int Widget_COUI_CoreToolbar = 2131756345;

    /**
     * The HintAnim tree under plain EditText mirrors the one under Dark, and only the Line
     * variants have a HintDisable form. Light has no HintAnim children.
     */
    @StyleRes
    public static final int Widget_COUI_EditText = 2131756346;

    @StyleRes
    public static final int Widget_COUI_EditText_Dark = 2131756347;

    @StyleRes
    public static final int Widget_COUI_EditText_Dark_HintAnim = 2131756348;

    @StyleRes
    public static final int Widget_COUI_EditText_Dark_HintAnim_Line = 2131756349;

    @StyleRes
    public static final int Widget_COUI_EditText_Dark_HintAnim_Line_HintDisable =
            2131756350;

    @StyleRes
    public static final int Widget_COUI_EditText_Dark_HintAnim_Rectangle = 2131756351;

    @StyleRes
    public static final int Widget_COUI_EditText_HintAnim = 2131756352;

    /**
     * Blank final between two literal-initialized siblings. Its assigned value, 2131756353, sits
     * between theirs, yet unlike them it cannot be a case label.
     */
    @StyleRes
    public static final int Widget_COUI_EditText_HintAnim_Line;

    @StyleRes
    public static final int Widget_COUI_EditText_HintAnim_Line_HintDisable = 2131756354;

    @StyleRes
    public static final int Widget_COUI_EditText_HintAnim_Rectangle = 2131756355;

    @StyleRes
    public static final int Widget_COUI_EditText_Light = 2131756356;

    /**
     * Set in the static block, while ListView_DropDown just below is a compile-time constant, so
     * the two differ in where they may be used.
     */
    @StyleRes
    public static final int Widget_COUI_ListView;

    @StyleRes
    public static final int Widget_COUI_ListView_DropDown = 2131756369;

    @StyleRes
    public static final int Widget_COUI_TextView_ListSeparator = 2131756388;

    @StyleRes
    public static final int Widget_COUI_WebTextView = 2131756392;

    /**
     * Lower-case names follow all upper-case ones because the sort is by character code, not
     * case-insensitive.
     */
    @StyleRes
    public static final int couiEditTextTextAppearance = 2131756669;

    @StyleRes
    public static final int couiTextAppearance = 2131756671;

    @StyleRes
    public static final int couiTextAppearanceArticleBody = 2131756672;

    /**
     * This field and the next two are blank finals inside the literal-initialized
     * couiTextAppearance family. The static block gives them 2131756673, 2131756674 and 2131756675
     * in declaration order.
     */
    @StyleRes
    public static final int couiTextAppearanceBody;

    @StyleRes
    public static final int couiTextAppearanceBodyL;

    @StyleRes
    public static final int couiTextAppearanceButton;

    @StyleRes
    public static final int couiTextAppearanceButtonL = 2131756676;

    @StyleRes
    public static final int couiTextAppearanceCaption = 2131756677;

    @StyleRes
    public static final int couiTextAppearanceDescription = 2131756678;

    @StyleRes
    public static final int couiTextAppearanceDisplay = 2131756679;

    @StyleRes
    public static final int couiTextAppearanceDisplayL = 2131756680;

    @StyleRes
    public static final int couiTextAppearanceDisplayM = 2131756681;

    @StyleRes
    public static final int couiTextAppearanceHeadline1 = 2131756682;

    @StyleRes
    public static final int couiTextAppearanceHeadline2 = 2131756683;

    @StyleRes
    public static final int couiTextAppearanceHeadline3 = 2131756684;

    @StyleRes
    public static final int couiTextAppearanceHeadline4 = 2131756685;

    @StyleRes
    public static final int couiTextAppearanceHeadline5 = 2131756686;

    @StyleRes
    public static final int couiTextAppearanceHeadline6 = 2131756687;

    @StyleRes
    public static final int couiTextAppearanceSmallButton = 2131756688;

    @StyleRes
    public static final int couiTextAppearanceTag = 2131756689;

    @StyleRes
    public static final int couiTextAppearanceTinyHeadline1 = 2131756690;

    @StyleRes
    public static final int couiTextAppearanceTinyHeadline2 = 2131756691;

    @StyleRes
    public static final int couiTextAppearanceTinyHeadline3 = 2131756692;

    /**
     * couiTextBody* and couiTextAppearanceBody* are distinct constants. For example, couiTextBodyL
     * gets 2131756693 from the static block, while couiTextAppearanceBodyL gets 2131756674.
     */
    @StyleRes
    public static final int couiTextBodyL;

    @StyleRes
    public static final int couiTextBodyM = 2131756694;

    @StyleRes
    public static final int couiTextBodyS = 2131756695;

    /**
     * Blank final; the first read of it from another class forces this class to initialize, which
     * runs the static block.
     */
    @StyleRes
    public static final int couiTextBodyXS;

    @StyleRes
    public static final int couiTextButtonL = 2131756697;

    @StyleRes
    public static final int couiTextButtonM = 2131756698;

    @StyleRes
    public static final int couiTextButtonS = 2131756699;

    @StyleRes
    public static final int couiTextCaption = 2131756700;

    @StyleRes
    public static final int couiTextDescription = 2131756701;

    @StyleRes
    public static final int couiTextDisplayL = 2131756702;

    @StyleRes
    public static final int couiTextDisplayM = 2131756703;

    @StyleRes
    public static final int couiTextDisplayS = 2131756704;

    @StyleRes
    public static final int couiTextDisplayXS = 2131756705;

    @StyleRes
    public static final int couiTextHeadlineL = 2131756706;

    @StyleRes
    public static final int couiTextHeadlineM = 2131756707;

    @StyleRes
    public static final int couiTextHeadlineS = 2131756708;

    @StyleRes
    public static final int couiTextHeadlineXS = 2131756709;

    /**
     * Last field. A field added after it and left blank must also be assigned in the static block
     * below, or the class will not compile.
     */
    @StyleRes
    public static final int couiTextTag = 2131756710;

    static {
        // Runs once, when the class is first initialized, and must assign each blank final exactly
        // once; Java rejects the class if one is missed or set twice. Moving a value here from a
        // field initializer turns that field from a compile-time constant into a run-time read.
        COUIOverlay_Theme_Single_First = 2131755499;
        Theme_COUI = 2131755975;
        Widget_COUI_EditText_HintAnim_Line = 2131756353;
        Widget_COUI_ListView = 2131756368;
        couiTextAppearanceBody = 2131756673;
        couiTextAppearanceBodyL = 2131756674;
        couiTextAppearanceButton = 2131756675;
        couiTextBodyL = 2131756693;
        couiTextBodyXS = 2131756696;
    }
}

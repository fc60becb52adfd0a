package miralia.sdk.core;

import com.maumeesupply.oetouch.R;

/**
 * Constant holder. The INDEX_* values are positions inside an attribute array, not attribute ids,
 * which is why several names share 0 and 1.
 */
public final class StyleableIds {
    public static final int INDEX_A = 0;
    public static final int INDEX_B = 1;
    public static final int INDEX_D = 0;
    public static final int INDEX_E = 1;
    public static final int INDEX_T = 0;
    public static final int INDEX_U = 1;
    public static final int INDEX_V = 2;
    public static final int INDEX_W = 3;
    public static final int INDEX_Y = 0;
    /**
     * Every array here is in ascending order. Attribute arrays passed to obtainStyledAttributes
     * are expected to be sorted, so keep that order when editing, or lookups by index can return
     * the wrong values.
     */
    public static final int[] attrsGroupA = {
        2130968626, 2130968627, 2130968628, 2130968728, 2130968729,
        2130968730, 2130968731, 2130968732, 2130968733, 2130968747,
        2130968752, 2130968753, 2130968764, 2130968810, 2130968815,
        2130968820, 2130968821, 2130968823, 2130968836, 2130968846,
        2130968890, 2130968902, 2130968920, 2130968924, 2130968925,
        2130968974, 2130968977, 2130969046, 2130969058
    };
    /**
     * Holds the same six ids, in the same order, as attrsGroupH.
     */
    public static final int[] attrsGroupA0 = {
        16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };
    public static final int[] attrsGroupB = {
        16842931
    };
    public static final int[] attrsGroupB0 = {
        16843161
    };
    public static final int[] attrsGroupC = {
        16843071
    };
    public static final int[] attrsGroupC0 = {
        16843044, 16843045, 16843074, 2130968949, 2130968960,
        2130968979, 2130968980, 2130968982, 2130969038, 2130969039,
        2130969040, 2130969065, 2130969066, 2130969067
    };
    public static final int[] attrsGroupC2 = {
        16842931, 2130968875
    };
    /**
     * Empty array. Any index into a TypedArray obtained with it is out of range.
     */
    public static final int[] attrsGroupD = new int[0];
    public static final int[] attrsGroupD0 = {
        16842901, 16842902, 16842903, 16842904, 16842906,
        16842907, 16843105, 16843106, 16843107, 16843108,
        16843692, 2130968796, 2130969009
    };
    public static final int[] attrsGroupE = {
        2130968626, 2130968627, 2130968706, 2130968810, 2130968977,
        2130969058
    };
    public static final int[] attrsGroupE0 = {
        16842927, 16843072, 2130968658, 2130968707, 2130968708,
        2130968728, 2130968729, 2130968730, 2130968731, 2130968732,
        2130968733, 2130968890, 2130968891, 2130968895, 2130968900,
        2130968901, 2130968920, 2130968974, 2130968975, 2130968976,
        2130969046, 2130969049, 2130969050, 2130969051, 2130969052,
        2130969053, 2130969054, 2130969056, 2130969057
    };
    public static final int[] attrsGroupF = {
        2130968773, 2130968837
    };
    public static final int[] attrsGroupF0 = {
        16842752, 16842970, 2130968908, 2130968909, 2130969036
    };
    public static final int[] attrsGroupF2 = {
        2130968852, 2130968968
    };
    public static final int[] attrsGroupG = {
        16842994, 2130968659, 2130968660, 2130968881, 2130968882, 2130968899,
        2130968950, 2130968951
    };
    public static final int[] attrsGroupG0 = {
        16842964, 2130968629, 2130968630
    };
    public static final int[] attrsGroupG2 = {
        16842931, 2130968857, 2130968858, 2130968859, 2130968866, 2130968868, 2130968869
    };
    public static final int[] attrsGroupH = {
        16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };
    public static final int[] attrsGroupH0 = {
        16842960, 16842994, 16842995
    };
    public static final int[] attrsGroupH2 = {
        2130968618, 2130968619, 2130968631, 2130968711, 2130968757, 2130968807, 2130968957, 2130969037
    };
    public static final int[] attrsGroupI = {
        16842960, 16843161
    };
    public static final int[] attrsGroupI2 = {
        2130968797, 2130968798, 2130968799, 2130968800, 2130968801, 2130968802
    };
    public static final int[] attrsGroupJ = {
        16843161, 16843849, 16843850, 16843851
    };
    public static final int[] attrsGroupJ2 = {
        16844082, 16844083, 16844095, 16844143, 16844144, 2130968795, 2130968803, 2130968804, 2130968805, 2130969068
    };
    public static final int[] attrsGroupK = {
        16843033, 2130968961, 2130969044, 2130969045
    };
    public static final int[] attrsGroupK2 = {
        16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051
    };
    public static final int[] attrsGroupL = {
        16843074, 2130969041, 2130969042, 2130969043
    };
    public static final int[] attrsGroupL2 = {
        16843173, 16844052
    };
    public static final int[] attrsGroupM = {
        16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
    };
    public static final int[] attrsGroupM2 = {
        16842927, 16842948, 16843046, 16843047, 16843048, 2130968753, 2130968755, 2130968897, 2130968947
    };
    public static final int[] attrsGroupN = {
        16842804, 2130968621, 2130968622, 2130968623, 2130968624, 2130968625,
        2130968793, 2130968796, 2130968854, 2130968877, 2130969009
    };
    public static final int[] attrsGroupN2 = {
        16842931, 16842996, 16842997, 16843137
    };
    public static final int[] attrsGroupO = {
        16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580,
        2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587,
        2130968588, 2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595,
        2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602,
        2130968603, 2130968604, 2130968605, 2130968606, 2130968609, 2130968610, 2130968611,
        2130968612, 2130968613, 2130968620, 2130968639, 2130968653, 2130968654, 2130968655,
        2130968656, 2130968657, 2130968662, 2130968663, 2130968674, 2130968679, 2130968712,
        2130968713, 2130968714, 2130968715, 2130968716, 2130968717, 2130968718, 2130968719,
        2130968720, 2130968723, 2130968740, 2130968749, 2130968750, 2130968751, 2130968754,
        2130968756, 2130968759, 2130968760, 2130968761, 2130968762, 2130968763, 2130968820,
        2130968834, 2130968879, 2130968880, 2130968883, 2130968884, 2130968885, 2130968886,
        2130968887, 2130968888, 2130968889, 2130968911, 2130968912, 2130968913, 2130968919,
        2130968921, 2130968928, 2130968929, 2130968930, 2130968931, 2130968942, 2130968943,
        2130968944, 2130968945, 2130968958, 2130968959, 2130968981, 2130969020, 2130969021,
        2130969022, 2130969023, 2130969025, 2130969026, 2130969027, 2130969028, 2130969031,
        2130969032, 2130969060, 2130969061, 2130969062, 2130969063, 2130969071, 2130969073,
        2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080,
        2130969081, 2130969082
    };
    public static final int[] attrsGroupO2 = {
        16843436, 16843437
    };
    public static final int[] attrsGroupP = {
        2130968615
    };
    public static final int[] attrsGroupP2 = {
        2130968698, 2130968832, 2130968833
    };
    public static final int[] attrsGroupQ = {
        16843173, 16843551, 2130968616
    };
    public static final int[] attrsGroupQ2 = {
        16842766, 16842960, 16843156, 16843230, 16843231, 16843232
    };
    public static final int[] attrsGroupR = {
        16843015, 2130968664, 2130968665
    };
    public static final int[] attrsGroupR2 = {
        16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233,
        16843234, 16843235, 16843236, 16843237, 16843375, 2130968589, 2130968607,
        2130968608, 2130968617, 2130968727, 2130968829, 2130968830, 2130968904,
        2130968946, 2130969064
    };
    public static final int[] attrsGroupS = {
        2130968765, 2130968766, 2130968769, 2130968771
    };
    public static final int[] attrsGroupS2 = {
        16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130968922, 2130968972
    };
    public static final int[] attrsGroupT = {
        16843126, 16843465, 2130968906
    };
    public static final int[] attrsGroupU = {
        2130968963
    };
    public static final int[] attrsGroupV = {
        2130968907, 2130968910
    };
    public static final int[] attrsGroupW = {
        16842948, 16842993, 2130968788, 2130968789, 2130968790,
        2130968791, 2130968792, 2130968856, 2130968932, 2130968956, 2130968962
    };
    public static final int[] attrsGroupX = {
        2130968865
    };
    public static final int[] attrsGroupX2 = {
        16842970, 16843039, 16843296, 16843364, 2130968699, 2130968726, 2130968748,
        2130968808, 2130968831, 2130968855, 2130968926, 2130968927, 2130968940,
        2130968941, 2130968973, 2130968978, 2130969072
    };
    public static final int[] attrsGroupY = {
        2130968661, 2130968721, 2130968936
    };
    public static final int[] attrsGroupZ = {
        2130968666, 2130968835
    };
    public static final int[] attrsGroupZ2 = {
        16842930, 16843126, 16843131, 16843362, 2130968920
    };
    // The attribute ids in the arrays above are not those this build gives (aapt places attrs
    // under type 0x01), so the views read their attributes through R.styleable.
    public static final int[] contentHost = R.styleable.ContentHost;
    /**
     * This index and the next three are positions within contentHost. Use them only with a
     * TypedArray obtained from that array.
     */
    public static final int contentHostEmptyCaption = R.styleable.ContentHost_emptyCaption;
    public static final int contentHostEmptyImage = R.styleable.ContentHost_emptyImage;
    public static final int contentHostErrorCaption = R.styleable.ContentHost_errorCaption;
    public static final int contentHostErrorImage = R.styleable.ContentHost_errorImage;
    /**
     * A separate array from contentHost. Its index below must be read from a TypedArray built with
     * this array.
     */
    public static final int[] contentHostLayout = R.styleable.ContentHost_Layout;
    public static final int contentHostLayoutViewType = R.styleable.ContentHost_Layout_layout_viewType;
    /**
     * The two indices that follow are positions within this array.
     */
    public static final int[] ContentStatusView = R.styleable.ContentStatusView;
    public static final int ContentStatusView_caption = R.styleable.ContentStatusView_caption;
    public static final int ContentStatusView_image = R.styleable.ContentStatusView_image;
    /**
     * Like contentHostLayout, this is its own array. The gravity and slot indices below apply only
     * to it.
     */
    public static final int[] ContentStatusView_Layout = R.styleable.ContentStatusView_Layout;
    /**
     * The "android_" in the name marks the platform attribute layout_gravity, which is included in
     * this styleable.
     */
    public static final int ContentStatusView_Layout_gravity = R.styleable.ContentStatusView_Layout_android_layout_gravity;
    public static final int ContentStatusView_Layout_slot = R.styleable.ContentStatusView_Layout_layout_slot;
}

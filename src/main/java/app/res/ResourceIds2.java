/*
 * Defines sixty-seven public int arrays, ATTRS_1 to ATTRS_67, and int constants that name
 * positions inside some of them. There are no methods, so all behaviour lives in whatever code
 * reads these fields. Within each array the values are distinct and strictly ascending, and many
 * values recur in several arrays at different positions. So a position constant is only meaningful
 * against the array named in its prefix. Every array field is final, which fixes the reference
 * only: the elements can still be written, and such a write is seen by every reader of that field.
 */
package app.res;

/**
 * Attribute sets and the positions of single attributes within them.
 * ATTRS_n_INDEX_k is the position k of an attribute in the set ATTRS_n.
 */
public final class ResourceIds2 {

    /**
     * Holds 29 values, at positions 0 to 28. No constant in this class names a position in it. Its
     * first two values, 2130968645 and 2130968652, sit at positions 0 and 1 here and in ATTRS_4
     * alike. Other shared values do not line up: 2130969038 is at position 13 here but at position
     * 3 in ATTRS_4.
     */
    public static final int[] ATTRS_1 = {2130968645, 2130968652, 2130968653, 2130968816, 2130968817, 2130968818, 2130968819, 2130968820,
            2130968821, 2130968861, 2130968912, 2130968913, 2130968939, 2130969038, 2130969045, 2130969053,
            2130969054, 2130969057, 2130969071, 2130969091, 2130969206, 2130969304, 2130969363, 2130969384,
            2130969385, 2130969485, 2130969489, 2130969592, 2130969604};
    /**
     * A one-element array, so position 0 is its only valid index and any other index throws
     * ArrayIndexOutOfBoundsException. ATTRS_3 on the next line has the same shape, and its single
     * value 16843071 also sits at position 11 of ATTRS_18.
     */
    public static final int[] ATTRS_2 = {16842931};
    public static final int[] ATTRS_3 = {16843071};
    /**
     * Six values. They are listed in ascending order like every array here, so a value added
     * between two existing ones moves every later value up by one position.
     */
    public static final int[] ATTRS_4 = {2130968645, 2130968652, 2130968772, 2130969038, 2130969489, 2130969604};
    public static final int[] ATTRS_5 = {2130968965, 2130969077};
    /**
     * Its first value, 16842994, is also in ATTRS_67, where it sits at position 1 rather than 0.
     */
    public static final int[] ATTRS_6 = {16842994, 2130968701, 2130968702, 2130969195, 2130969196, 2130969298, 2130969443, 2130969449};
    /**
     * ATTRS_56 holds these same six values in the same order, but the two are separate array
     * objects. A write to an element of one leaves the other unchanged.
     */
    public static final int[] ATTRS_7 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * 16843161 is at position 1 here, but at position 0 in ATTRS_9 and in ATTRS_57.
     */
    public static final int[] ATTRS_8 = {16842960, 16843161};
    public static final int[] ATTRS_9 = {16843161, 16843849, 16843850, 16843851};
    public static final int[] ATTRS_10 = {16843033, 2130969463, 2130969590, 2130969591};
    public static final int[] ATTRS_11 = {16843074, 2130969585, 2130969586, 2130969587};
    /**
     * This array and ATTRS_13 both begin with 16842804, so position 0 reads the same value in
     * either. From position 1 on, their contents differ.
     */
    public static final int[] ATTRS_12 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * Holds 21 values, at positions 0 to 20. Its last four values, 2130969013, 2130969023,
     * 2130969540 and 2130969569, sit at positions 15, 16, 19 and 20 here. In ATTRS_60 the same
     * values sit at positions 12 to 15.
     */
    public static final int[] ATTRS_13 = {16842804, 2130968638, 2130968639, 2130968640, 2130968641, 2130968642, 2130968921, 2130968922,
            2130968923, 2130968924, 2130968926, 2130968927, 2130968928, 2130968929, 2130968991, 2130969013,
            2130969023, 2130969115, 2130969188, 2130969540, 2130969569};
    /**
     * The largest array in the class, with 127 values at positions 0 to 126. No position in it is
     * named by a constant here.
     */
    public static final int[] ATTRS_14 = {16842839, 16842926, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582,
            2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968591,
            2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599,
            2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607,
            2130968608, 2130968609, 2130968613, 2130968617, 2130968618, 2130968619, 2130968620, 2130968637,
            2130968676, 2130968694, 2130968695, 2130968696, 2130968697, 2130968698, 2130968704, 2130968705,
            2130968718, 2130968727, 2130968780, 2130968781, 2130968782, 2130968783, 2130968784, 2130968785,
            2130968786, 2130968793, 2130968794, 2130968801, 2130968831, 2130968903, 2130968908, 2130968909,
            2130968914, 2130968916, 2130968931, 2130968932, 2130968935, 2130968936, 2130968938, 2130969053,
            2130969069, 2130969191, 2130969192, 2130969193, 2130969194, 2130969197, 2130969198, 2130969199,
            2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969332, 2130969333,
            2130969334, 2130969362, 2130969364, 2130969388, 2130969390, 2130969391, 2130969392, 2130969417,
            2130969420, 2130969422, 2130969423, 2130969460, 2130969461, 2130969504, 2130969551, 2130969553,
            2130969554, 2130969555, 2130969557, 2130969558, 2130969559, 2130969560, 2130969563, 2130969564,
            2130969606, 2130969607, 2130969608, 2130969609, 2130969649, 2130969664, 2130969665, 2130969666,
            2130969668, 2130969669, 2130969670, 2130969671, 2130969672, 2130969673, 2130969674};
    /**
     * A one-element array, so only index 0 can be read from it.
     */
    public static final int[] ATTRS_15 = {2130968624};
    /**
     * 16843173 is at position 0 both here and in ATTRS_27. 16843551 sits at position 1 here, but
     * at position 13 in ATTRS_18 and position 0 in ATTRS_29.
     */
    public static final int[] ATTRS_16 = {16843173, 16843551, 2130968625};
    public static final int[] ATTRS_17 = {16843015, 2130968699, 2130968706, 2130968707};
    /**
     * Holds 109 values, so valid positions run from 0 to 108. The constants that follow name most
     * of these positions, but not all. Positions 9 to 12, 34 to 51 and 105 have no constant.
     */
    public static final int[] ATTRS_18 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968628, 2130968661,
            2130968662, 2130968663, 2130968716, 2130968812, 2130968920, 2130968993, 2130968994, 2130968995,
            2130968996, 2130968997, 2130968998, 2130968999, 2130969000, 2130969001, 2130969002, 2130969003,
            2130969004, 2130969005, 2130969007, 2130969008, 2130969009, 2130969010, 2130969011, 2130969127,
            2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135,
            2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143,
            2130969144, 2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151,
            2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159,
            2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167,
            2130969168, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176,
            2130969177, 2130969292, 2130969293, 2130969341, 2130969349, 2130969629, 2130969631, 2130969650};
    /**
     * Each ATTRS_18_INDEX_k is a compile-time constant equal to k. Java code that uses it
     * therefore takes in the number itself when that code is built, and a change here only reaches
     * such code once it is compiled again. For example, ATTRS_18[ATTRS_18_INDEX_0] reads 16842948.
     */
    public static final int ATTRS_18_INDEX_0 = 0;
    public static final int ATTRS_18_INDEX_1 = 1;
    public static final int ATTRS_18_INDEX_2 = 2;
    public static final int ATTRS_18_INDEX_3 = 3;
    public static final int ATTRS_18_INDEX_4 = 4;
    public static final int ATTRS_18_INDEX_5 = 5;
    public static final int ATTRS_18_INDEX_6 = 6;
    public static final int ATTRS_18_INDEX_7 = 7;
    public static final int ATTRS_18_INDEX_8 = 8;
    /**
     * The run jumps from 8 to 13. Positions 9 to 12, which hold 16843039, 16843040, 16843071 and
     * 16843072, have no constant. ATTRS_18_INDEX_13 reads 16843551.
     */
    public static final int ATTRS_18_INDEX_13 = 13;
    public static final int ATTRS_18_INDEX_14 = 14;
    public static final int ATTRS_18_INDEX_15 = 15;
    public static final int ATTRS_18_INDEX_16 = 16;
    public static final int ATTRS_18_INDEX_17 = 17;
    public static final int ATTRS_18_INDEX_18 = 18;
    public static final int ATTRS_18_INDEX_19 = 19;
    public static final int ATTRS_18_INDEX_20 = 20;
    public static final int ATTRS_18_INDEX_21 = 21;
    public static final int ATTRS_18_INDEX_22 = 22;
    public static final int ATTRS_18_INDEX_23 = 23;
    public static final int ATTRS_18_INDEX_24 = 24;
    public static final int ATTRS_18_INDEX_25 = 25;
    public static final int ATTRS_18_INDEX_26 = 26;
    /**
     * ATTRS_18_INDEX_27 reads 2130968628, the first value in this array above 2,000,000,000.
     * Everything before it lies between 16842948 and 16843840.
     */
    public static final int ATTRS_18_INDEX_27 = 27;
    public static final int ATTRS_18_INDEX_28 = 28;
    public static final int ATTRS_18_INDEX_29 = 29;
    public static final int ATTRS_18_INDEX_30 = 30;
    public static final int ATTRS_18_INDEX_31 = 31;
    public static final int ATTRS_18_INDEX_32 = 32;
    public static final int ATTRS_18_INDEX_33 = 33;
    /**
     * The run jumps from 33 to 52, leaving positions 34 to 51 without a name. Position 33 holds
     * 2130968920 and position 52 holds 2130969127.
     */
    public static final int ATTRS_18_INDEX_52 = 52;
    public static final int ATTRS_18_INDEX_53 = 53;
    public static final int ATTRS_18_INDEX_54 = 54;
    public static final int ATTRS_18_INDEX_55 = 55;
    public static final int ATTRS_18_INDEX_56 = 56;
    public static final int ATTRS_18_INDEX_57 = 57;
    public static final int ATTRS_18_INDEX_58 = 58;
    public static final int ATTRS_18_INDEX_59 = 59;
    public static final int ATTRS_18_INDEX_60 = 60;
    public static final int ATTRS_18_INDEX_61 = 61;
    public static final int ATTRS_18_INDEX_62 = 62;
    public static final int ATTRS_18_INDEX_63 = 63;
    public static final int ATTRS_18_INDEX_64 = 64;
    public static final int ATTRS_18_INDEX_65 = 65;
    public static final int ATTRS_18_INDEX_66 = 66;
    public static final int ATTRS_18_INDEX_67 = 67;
    public static final int ATTRS_18_INDEX_68 = 68;
    public static final int ATTRS_18_INDEX_69 = 69;
    public static final int ATTRS_18_INDEX_70 = 70;
    public static final int ATTRS_18_INDEX_71 = 71;
    public static final int ATTRS_18_INDEX_72 = 72;
    public static final int ATTRS_18_INDEX_73 = 73;
    public static final int ATTRS_18_INDEX_74 = 74;
    public static final int ATTRS_18_INDEX_75 = 75;
    public static final int ATTRS_18_INDEX_76 = 76;
    public static final int ATTRS_18_INDEX_77 = 77;
    public static final int ATTRS_18_INDEX_78 = 78;
    public static final int ATTRS_18_INDEX_79 = 79;
    public static final int ATTRS_18_INDEX_80 = 80;
    public static final int ATTRS_18_INDEX_81 = 81;
    public static final int ATTRS_18_INDEX_82 = 82;
    public static final int ATTRS_18_INDEX_83 = 83;
    public static final int ATTRS_18_INDEX_84 = 84;
    public static final int ATTRS_18_INDEX_85 = 85;
    public static final int ATTRS_18_INDEX_86 = 86;
    public static final int ATTRS_18_INDEX_87 = 87;
    public static final int ATTRS_18_INDEX_88 = 88;
    public static final int ATTRS_18_INDEX_89 = 89;
    public static final int ATTRS_18_INDEX_90 = 90;
    public static final int ATTRS_18_INDEX_91 = 91;
    public static final int ATTRS_18_INDEX_92 = 92;
    public static final int ATTRS_18_INDEX_93 = 93;
    public static final int ATTRS_18_INDEX_94 = 94;
    public static final int ATTRS_18_INDEX_95 = 95;
    public static final int ATTRS_18_INDEX_96 = 96;
    public static final int ATTRS_18_INDEX_97 = 97;
    public static final int ATTRS_18_INDEX_98 = 98;
    public static final int ATTRS_18_INDEX_99 = 99;
    public static final int ATTRS_18_INDEX_100 = 100;
    public static final int ATTRS_18_INDEX_101 = 101;
    public static final int ATTRS_18_INDEX_102 = 102;
    public static final int ATTRS_18_INDEX_103 = 103;
    public static final int ATTRS_18_INDEX_104 = 104;
    /**
     * The run skips 105, so position 105, which holds 2130969349, has no constant.
     * ATTRS_18_INDEX_108 reads the last element, 2130969650, because the array has 109 values.
     */
    public static final int ATTRS_18_INDEX_106 = 106;
    public static final int ATTRS_18_INDEX_107 = 107;
    public static final int ATTRS_18_INDEX_108 = 108;

    /**
     * Holds 90 values, at positions 0 to 89. Much of its content also appears in ATTRS_18, at
     * other positions. For example, 2130969127 is at position 39 here but at position 52 in
     * ATTRS_18, because the two arrays hold different values before it.
     */
    public static final int[] ATTRS_19 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040,
            16843071, 16843072, 16843699, 16843700, 16843840, 2130968661, 2130968662, 2130968663, 2130968716,
            2130968809, 2130968812, 2130968993, 2130968994, 2130968995, 2130968996, 2130968997, 2130968998,
            2130968999, 2130969000, 2130969001, 2130969002, 2130969003, 2130969004, 2130969005, 2130969007,
            2130969008, 2130969009, 2130969010, 2130969011, 2130969118, 2130969127, 2130969128, 2130969129,
            2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137,
            2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144, 2130969145,
            2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153,
            2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161,
            2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969170,
            2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969181};
    /**
     * Positions 1 to 5, 11, 12, 17 and 20 to 37 of ATTRS_19 have no constant. The highest
     * constant, ATTRS_19_INDEX_89, reads the last element, 2130969181.
     */
    public static final int ATTRS_19_INDEX_0 = 0;
    public static final int ATTRS_19_INDEX_6 = 6;
    public static final int ATTRS_19_INDEX_7 = 7;
    public static final int ATTRS_19_INDEX_8 = 8;
    public static final int ATTRS_19_INDEX_9 = 9;
    public static final int ATTRS_19_INDEX_10 = 10;
    public static final int ATTRS_19_INDEX_13 = 13;
    public static final int ATTRS_19_INDEX_14 = 14;
    public static final int ATTRS_19_INDEX_15 = 15;
    public static final int ATTRS_19_INDEX_16 = 16;
    public static final int ATTRS_19_INDEX_18 = 18;
    public static final int ATTRS_19_INDEX_19 = 19;
    /**
     * ATTRS_19_INDEX_38 reads 2130969118. That value is not in ATTRS_18 at all, so no ATTRS_18
     * constant can stand in for it.
     */
    public static final int ATTRS_19_INDEX_38 = 38;
    public static final int ATTRS_19_INDEX_39 = 39;
    public static final int ATTRS_19_INDEX_40 = 40;
    public static final int ATTRS_19_INDEX_41 = 41;
    public static final int ATTRS_19_INDEX_42 = 42;
    public static final int ATTRS_19_INDEX_43 = 43;
    public static final int ATTRS_19_INDEX_44 = 44;
    public static final int ATTRS_19_INDEX_45 = 45;
    public static final int ATTRS_19_INDEX_46 = 46;
    public static final int ATTRS_19_INDEX_47 = 47;
    public static final int ATTRS_19_INDEX_48 = 48;
    public static final int ATTRS_19_INDEX_49 = 49;
    public static final int ATTRS_19_INDEX_50 = 50;
    public static final int ATTRS_19_INDEX_51 = 51;
    public static final int ATTRS_19_INDEX_52 = 52;
    public static final int ATTRS_19_INDEX_53 = 53;
    public static final int ATTRS_19_INDEX_54 = 54;
    public static final int ATTRS_19_INDEX_55 = 55;
    public static final int ATTRS_19_INDEX_56 = 56;
    public static final int ATTRS_19_INDEX_57 = 57;
    public static final int ATTRS_19_INDEX_58 = 58;
    public static final int ATTRS_19_INDEX_59 = 59;
    public static final int ATTRS_19_INDEX_60 = 60;
    public static final int ATTRS_19_INDEX_61 = 61;
    public static final int ATTRS_19_INDEX_62 = 62;
    public static final int ATTRS_19_INDEX_63 = 63;
    public static final int ATTRS_19_INDEX_64 = 64;
    public static final int ATTRS_19_INDEX_65 = 65;
    public static final int ATTRS_19_INDEX_66 = 66;
    public static final int ATTRS_19_INDEX_67 = 67;
    public static final int ATTRS_19_INDEX_68 = 68;
    public static final int ATTRS_19_INDEX_69 = 69;
    public static final int ATTRS_19_INDEX_70 = 70;
    public static final int ATTRS_19_INDEX_71 = 71;
    public static final int ATTRS_19_INDEX_72 = 72;
    public static final int ATTRS_19_INDEX_73 = 73;
    public static final int ATTRS_19_INDEX_74 = 74;
    public static final int ATTRS_19_INDEX_75 = 75;
    public static final int ATTRS_19_INDEX_76 = 76;
    public static final int ATTRS_19_INDEX_77 = 77;
    public static final int ATTRS_19_INDEX_78 = 78;
    public static final int ATTRS_19_INDEX_79 = 79;
    public static final int ATTRS_19_INDEX_80 = 80;
    public static final int ATTRS_19_INDEX_81 = 81;
    public static final int ATTRS_19_INDEX_82 = 82;
    public static final int ATTRS_19_INDEX_83 = 83;
    public static final int ATTRS_19_INDEX_84 = 84;
    public static final int ATTRS_19_INDEX_85 = 85;
    public static final int ATTRS_19_INDEX_86 = 86;
    public static final int ATTRS_19_INDEX_87 = 87;
    public static final int ATTRS_19_INDEX_88 = 88;
    public static final int ATTRS_19_INDEX_89 = 89;

    /**
     * A two-element array with no named positions, so index 0 or 1 is the only valid read.
     */
    public static final int[] ATTRS_20 = {2130968814, 2130969353};

    /**
     * Holds 111 values, at positions 0 to 110. It shares its first 13 values with ATTRS_18, then
     * inserts 16843189 and 16843190 at positions 13 and 14. Every later shared value therefore
     * sits at least two places further on than in ATTRS_18. For example, 16843551 is at 13 in
     * ATTRS_18 but at 15 here. It also holds 2130968901, which ATTRS_18 lacks, and it ends at
     * 2130969631 without ATTRS_18's last value, 2130969650.
     */
    public static final int[] ATTRS_21 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130968628, 2130968661, 2130968662, 2130968663, 2130968716, 2130968812, 2130968901, 2130968920,
            2130968993, 2130968994, 2130968995, 2130968996, 2130968997, 2130968998, 2130968999, 2130969000,
            2130969001, 2130969002, 2130969003, 2130969004, 2130969005, 2130969007, 2130969008, 2130969009,
            2130969010, 2130969011, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132,
            2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140,
            2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969146, 2130969147, 2130969148,
            2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156,
            2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164,
            2130969165, 2130969166, 2130969167, 2130969168, 2130969170, 2130969171, 2130969172, 2130969173,
            2130969174, 2130969175, 2130969176, 2130969177, 2130969292, 2130969293, 2130969341, 2130969349,
            2130969629, 2130969631};
    /**
     * The only named positions are 15 to 24, which read 16843551 through 16843560, and 27 and 28,
     * which read 16843770 and 16843840. Positions 25 and 26, which hold 16843701 and 16843702,
     * have no constant.
     */
    public static final int ATTRS_21_INDEX_15 = 15;
    public static final int ATTRS_21_INDEX_16 = 16;
    public static final int ATTRS_21_INDEX_17 = 17;
    public static final int ATTRS_21_INDEX_18 = 18;
    public static final int ATTRS_21_INDEX_19 = 19;
    public static final int ATTRS_21_INDEX_20 = 20;
    public static final int ATTRS_21_INDEX_21 = 21;
    public static final int ATTRS_21_INDEX_22 = 22;
    public static final int ATTRS_21_INDEX_23 = 23;
    public static final int ATTRS_21_INDEX_24 = 24;
    public static final int ATTRS_21_INDEX_27 = 27;
    public static final int ATTRS_21_INDEX_28 = 28;

    /**
     * Nine values, and a constant for each position from 0 to 8. ATTRS_22_INDEX_8 reads the last
     * value, 2130968863.
     */
    public static final int[] ATTRS_22 = {2130968636, 2130968855, 2130968856, 2130968857, 2130968858, 2130968859, 2130968860, 2130968862,
            2130968863};
    public static final int ATTRS_22_INDEX_0 = 0;
    public static final int ATTRS_22_INDEX_1 = 1;
    public static final int ATTRS_22_INDEX_2 = 2;
    public static final int ATTRS_22_INDEX_3 = 3;
    public static final int ATTRS_22_INDEX_4 = 4;
    public static final int ATTRS_22_INDEX_5 = 5;
    public static final int ATTRS_22_INDEX_6 = 6;
    public static final int ATTRS_22_INDEX_7 = 7;
    public static final int ATTRS_22_INDEX_8 = 8;

    /**
     * Eight values with no named positions. The arrays on the following lines up to ATTRS_28
     * likewise have no constants in this class.
     */
    public static final int[] ATTRS_23 = {2130968634, 2130968635, 2130968659, 2130968779, 2130968925, 2130969029, 2130969459, 2130969573};
    public static final int[] ATTRS_24 = {2130969015, 2130969016, 2130969017, 2130969018, 2130969019, 2130969020, 2130969021};
    /**
     * Holds ten values, at positions 0 to 9. The first five are below 16844200 and the last five
     * are above 2130969000.
     */
    public static final int[] ATTRS_25 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969012, 2130969022, 2130969023, 2130969024,
            2130969636};
    /**
     * Holds twelve values, at positions 0 to 11.
     */
    public static final int[] ATTRS_26 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
            16844049, 16844050, 16844051};
    public static final int[] ATTRS_27 = {16843173, 16844052};
    /**
     * Holds nine values, at positions 0 to 8.
     */
    public static final int[] ATTRS_28 = {2130968627, 2130968692, 2130968830, 2130968852, 2130969323, 2130969403, 2130969404, 2130969405,
            2130969656};

    /**
     * Holds 18 values, each with a constant from 0 to 17. ATTRS_62 holds this array without its
     * first value, 16843551. So the same value is one position lower there: 16843770 is at 10 here
     * and at 9 in ATTRS_62.
     */
    public static final int[] ATTRS_29 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130968854, 2130969028, 2130969292, 2130969294, 2130969629, 2130969631};
    /**
     * ATTRS_29_INDEX_0 reads 16843551 and ATTRS_29_INDEX_17 reads 2130969631, the first and last
     * elements.
     */
    public static final int ATTRS_29_INDEX_0 = 0;
    public static final int ATTRS_29_INDEX_1 = 1;
    public static final int ATTRS_29_INDEX_2 = 2;
    public static final int ATTRS_29_INDEX_3 = 3;
    public static final int ATTRS_29_INDEX_4 = 4;
    public static final int ATTRS_29_INDEX_5 = 5;
    public static final int ATTRS_29_INDEX_6 = 6;
    public static final int ATTRS_29_INDEX_7 = 7;
    public static final int ATTRS_29_INDEX_8 = 8;
    public static final int ATTRS_29_INDEX_9 = 9;
    public static final int ATTRS_29_INDEX_10 = 10;
    public static final int ATTRS_29_INDEX_11 = 11;
    public static final int ATTRS_29_INDEX_12 = 12;
    public static final int ATTRS_29_INDEX_13 = 13;
    public static final int ATTRS_29_INDEX_14 = 14;
    public static final int ATTRS_29_INDEX_15 = 15;
    public static final int ATTRS_29_INDEX_16 = 16;
    public static final int ATTRS_29_INDEX_17 = 17;

    /**
     * Holds 20 values, each with a constant from 0 to 19. Positions 0 to 15 hold the same values
     * as positions 0 to 15 of ATTRS_32. After that the two arrays differ, so constants past 15 do
     * not carry over between them.
     */
    public static final int[] ATTRS_30 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968854, 2130969028, 2130969292, 2130969294, 2130969629, 2130969631, 2130969658,
            2130969659, 2130969660, 2130969661};
    /**
     * ATTRS_30_INDEX_16 reads 2130969658, which in ATTRS_32 sits at position 17.
     */
    public static final int ATTRS_30_INDEX_0 = 0;
    public static final int ATTRS_30_INDEX_1 = 1;
    public static final int ATTRS_30_INDEX_2 = 2;
    public static final int ATTRS_30_INDEX_3 = 3;
    public static final int ATTRS_30_INDEX_4 = 4;
    public static final int ATTRS_30_INDEX_5 = 5;
    public static final int ATTRS_30_INDEX_6 = 6;
    public static final int ATTRS_30_INDEX_7 = 7;
    public static final int ATTRS_30_INDEX_8 = 8;
    public static final int ATTRS_30_INDEX_9 = 9;
    public static final int ATTRS_30_INDEX_10 = 10;
    public static final int ATTRS_30_INDEX_11 = 11;
    public static final int ATTRS_30_INDEX_12 = 12;
    public static final int ATTRS_30_INDEX_13 = 13;
    public static final int ATTRS_30_INDEX_14 = 14;
    public static final int ATTRS_30_INDEX_15 = 15;
    public static final int ATTRS_30_INDEX_16 = 16;
    public static final int ATTRS_30_INDEX_17 = 17;
    public static final int ATTRS_30_INDEX_18 = 18;
    public static final int ATTRS_30_INDEX_19 = 19;

    /**
     * Holds twelve values, each with a constant from 0 to 11. ATTRS_31_INDEX_11 reads 2130969629,
     * and ATTRS_31_INDEX_0 reads 2130968854.
     */
    public static final int[] ATTRS_31 = {2130968854, 2130968920, 2130969028, 2130969109, 2130969294, 2130969341, 2130969343, 2130969344,
            2130969345, 2130969346, 2130969453, 2130969629};
    public static final int ATTRS_31_INDEX_0 = 0;
    public static final int ATTRS_31_INDEX_1 = 1;
    public static final int ATTRS_31_INDEX_2 = 2;
    public static final int ATTRS_31_INDEX_3 = 3;
    public static final int ATTRS_31_INDEX_4 = 4;
    public static final int ATTRS_31_INDEX_5 = 5;
    public static final int ATTRS_31_INDEX_6 = 6;
    public static final int ATTRS_31_INDEX_7 = 7;
    public static final int ATTRS_31_INDEX_8 = 8;
    public static final int ATTRS_31_INDEX_9 = 9;
    public static final int ATTRS_31_INDEX_10 = 10;
    public static final int ATTRS_31_INDEX_11 = 11;

    /**
     * Holds 20 values. Compared with ATTRS_30, it inserts 2130969657 at position 16 and drops
     * 2130969661. This pushes 2130969658 through 2130969660 to positions 17 to 19.
     */
    public static final int[] ATTRS_32 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968854, 2130969028, 2130969292, 2130969294, 2130969629, 2130969631, 2130969657,
            2130969658, 2130969659, 2130969660};
    public static final int ATTRS_32_INDEX_0 = 0;
    public static final int ATTRS_32_INDEX_1 = 1;
    public static final int ATTRS_32_INDEX_2 = 2;
    public static final int ATTRS_32_INDEX_3 = 3;
    public static final int ATTRS_32_INDEX_4 = 4;
    public static final int ATTRS_32_INDEX_5 = 5;
    public static final int ATTRS_32_INDEX_6 = 6;
    public static final int ATTRS_32_INDEX_7 = 7;
    public static final int ATTRS_32_INDEX_8 = 8;
    public static final int ATTRS_32_INDEX_9 = 9;
    public static final int ATTRS_32_INDEX_10 = 10;
    public static final int ATTRS_32_INDEX_11 = 11;
    public static final int ATTRS_32_INDEX_12 = 12;
    public static final int ATTRS_32_INDEX_13 = 13;
    public static final int ATTRS_32_INDEX_14 = 14;
    public static final int ATTRS_32_INDEX_15 = 15;
    /**
     * The run skips 16, so position 16, which holds 2130969657, has no constant. ATTRS_32_INDEX_17
     * reads 2130969658.
     */
    public static final int ATTRS_32_INDEX_17 = 17;
    public static final int ATTRS_32_INDEX_18 = 18;
    public static final int ATTRS_32_INDEX_19 = 19;

    /**
     * Holds ten values, each with a constant from 0 to 9. ATTRS_33_INDEX_0 reads 2130969028.
     */
    public static final int[] ATTRS_33 = {2130969028, 2130969294, 2130969295, 2130969296, 2130969314, 2130969316, 2130969317, 2130969633,
            2130969634, 2130969635};
    public static final int ATTRS_33_INDEX_0 = 0;
    public static final int ATTRS_33_INDEX_1 = 1;
    public static final int ATTRS_33_INDEX_2 = 2;
    public static final int ATTRS_33_INDEX_3 = 3;
    public static final int ATTRS_33_INDEX_4 = 4;
    public static final int ATTRS_33_INDEX_5 = 5;
    public static final int ATTRS_33_INDEX_6 = 6;
    public static final int ATTRS_33_INDEX_7 = 7;
    public static final int ATTRS_33_INDEX_8 = 8;
    public static final int ATTRS_33_INDEX_9 = 9;

    /**
     * Holds 67 values, at positions 0 to 66. The named positions are 0 to 13, 16 to 29, 33 to 50
     * and 54 to 62. The last four positions, 63 to 66, have no constant. Unlike ATTRS_18, it does
     * not hold 2130969158, so its values from 2130969159 on sit one position closer to the values
     * before them.
     */
    public static final int[] ATTRS_34 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
            2130968661, 2130968662, 2130968663, 2130968716, 2130968812, 2130969127, 2130969128, 2130969129,
            2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137,
            2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144, 2130969145,
            2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153,
            2130969154, 2130969155, 2130969156, 2130969157, 2130969159, 2130969160, 2130969161, 2130969162,
            2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969170, 2130969171,
            2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969240, 2130969244,
            2130969252, 2130969256};
    public static final int ATTRS_34_INDEX_0 = 0;
    public static final int ATTRS_34_INDEX_1 = 1;
    public static final int ATTRS_34_INDEX_2 = 2;
    public static final int ATTRS_34_INDEX_3 = 3;
    public static final int ATTRS_34_INDEX_4 = 4;
    public static final int ATTRS_34_INDEX_5 = 5;
    public static final int ATTRS_34_INDEX_6 = 6;
    public static final int ATTRS_34_INDEX_7 = 7;
    public static final int ATTRS_34_INDEX_8 = 8;
    public static final int ATTRS_34_INDEX_9 = 9;
    public static final int ATTRS_34_INDEX_10 = 10;
    public static final int ATTRS_34_INDEX_11 = 11;
    public static final int ATTRS_34_INDEX_12 = 12;
    public static final int ATTRS_34_INDEX_13 = 13;
    /**
     * The run jumps from 13 to 16. Positions 14 and 15, which hold 2130969127 and 2130969128, have
     * no constant.
     */
    public static final int ATTRS_34_INDEX_16 = 16;
    public static final int ATTRS_34_INDEX_17 = 17;
    public static final int ATTRS_34_INDEX_18 = 18;
    public static final int ATTRS_34_INDEX_19 = 19;
    public static final int ATTRS_34_INDEX_20 = 20;
    public static final int ATTRS_34_INDEX_21 = 21;
    public static final int ATTRS_34_INDEX_22 = 22;
    public static final int ATTRS_34_INDEX_23 = 23;
    public static final int ATTRS_34_INDEX_24 = 24;
    public static final int ATTRS_34_INDEX_25 = 25;
    public static final int ATTRS_34_INDEX_26 = 26;
    public static final int ATTRS_34_INDEX_27 = 27;
    public static final int ATTRS_34_INDEX_28 = 28;
    public static final int ATTRS_34_INDEX_29 = 29;
    /**
     * The run jumps from 29 to 33. Positions 30 to 32, which hold 2130969143 to 2130969145, have
     * no constant.
     */
    public static final int ATTRS_34_INDEX_33 = 33;
    public static final int ATTRS_34_INDEX_34 = 34;
    public static final int ATTRS_34_INDEX_35 = 35;
    public static final int ATTRS_34_INDEX_36 = 36;
    public static final int ATTRS_34_INDEX_37 = 37;
    public static final int ATTRS_34_INDEX_38 = 38;
    public static final int ATTRS_34_INDEX_39 = 39;
    public static final int ATTRS_34_INDEX_40 = 40;
    public static final int ATTRS_34_INDEX_41 = 41;
    public static final int ATTRS_34_INDEX_42 = 42;
    public static final int ATTRS_34_INDEX_43 = 43;
    public static final int ATTRS_34_INDEX_44 = 44;
    public static final int ATTRS_34_INDEX_45 = 45;
    public static final int ATTRS_34_INDEX_46 = 46;
    public static final int ATTRS_34_INDEX_47 = 47;
    public static final int ATTRS_34_INDEX_48 = 48;
    public static final int ATTRS_34_INDEX_49 = 49;
    public static final int ATTRS_34_INDEX_50 = 50;
    /**
     * The run jumps from 50 to 54. Positions 51 to 53, which hold 2130969165 to 2130969167, have
     * no constant. ATTRS_34_INDEX_62 reads 2130969177.
     */
    public static final int ATTRS_34_INDEX_54 = 54;
    public static final int ATTRS_34_INDEX_55 = 55;
    public static final int ATTRS_34_INDEX_56 = 56;
    public static final int ATTRS_34_INDEX_57 = 57;
    public static final int ATTRS_34_INDEX_58 = 58;
    public static final int ATTRS_34_INDEX_59 = 59;
    public static final int ATTRS_34_INDEX_60 = 60;
    public static final int ATTRS_34_INDEX_61 = 61;
    public static final int ATTRS_34_INDEX_62 = 62;

    /**
     * Nine values with no named positions. The arrays on the following lines up to ATTRS_41
     * likewise have no constants in this class.
     */
    public static final int[] ATTRS_35 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968913, 2130968915, 2130969247, 2130969438};
    public static final int[] ATTRS_36 = {16842931, 16842996, 16842997, 16843137};
    public static final int[] ATTRS_37 = {16843436, 16843437};
    /**
     * Its first five values, 16842766 to 16843231, also appear in ATTRS_39, each one place higher
     * there. Its last value, 16843232, is not in ATTRS_39.
     */
    public static final int[] ATTRS_38 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    /**
     * Holds 23 values, at positions 0 to 22.
     */
    public static final int[] ATTRS_39 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968590, 2130968610, 2130968612, 2130968626, 2130968815,
            2130969064, 2130969065, 2130969313, 2130969436, 2130969611};
    public static final int[] ATTRS_40 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969382, 2130969483};
    public static final int[] ATTRS_41 = {2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275};

    /**
     * Six values, each with a constant from 0 to 5. ATTRS_42_INDEX_5 reads 2130969629.
     */
    public static final int[] ATTRS_42 = {2130968628, 2130968920, 2130969291, 2130969293, 2130969341, 2130969629};
    public static final int ATTRS_42_INDEX_0 = 0;
    public static final int ATTRS_42_INDEX_1 = 1;
    public static final int ATTRS_42_INDEX_2 = 2;
    public static final int ATTRS_42_INDEX_3 = 3;
    public static final int ATTRS_42_INDEX_4 = 4;
    public static final int ATTRS_42_INDEX_5 = 5;

    /**
     * Two values, both named. ATTRS_43_INDEX_0 reads 2130969315 and ATTRS_43_INDEX_1 reads
     * 2130969318.
     */
    public static final int[] ATTRS_43 = {2130969315, 2130969318};
    public static final int ATTRS_43_INDEX_0 = 0;
    public static final int ATTRS_43_INDEX_1 = 1;

    /**
     * Six values, each named from 0 to 5. ATTRS_44_INDEX_4 reads 2130969292.
     */
    public static final int[] ATTRS_44 = {2130968631, 2130968853, 2130969118, 2130969277, 2130969292, 2130969440};
    public static final int ATTRS_44_INDEX_0 = 0;
    public static final int ATTRS_44_INDEX_1 = 1;
    public static final int ATTRS_44_INDEX_2 = 2;
    public static final int ATTRS_44_INDEX_3 = 3;
    public static final int ATTRS_44_INDEX_4 = 4;
    public static final int ATTRS_44_INDEX_5 = 5;

    /**
     * Two values, both named. ATTRS_45_INDEX_1 reads 2130969120, which also sits at position 5 of
     * ATTRS_63.
     */
    public static final int[] ATTRS_45 = {2130968891, 2130969120};
    public static final int ATTRS_45_INDEX_0 = 0;
    public static final int ATTRS_45_INDEX_1 = 1;

    /**
     * Three values with no named positions.
     */
    public static final int[] ATTRS_46 = {2130969537, 2130969538, 2130969539};

    /**
     * Two values, both named. ATTRS_47_INDEX_0 reads 2130968760.
     */
    public static final int[] ATTRS_47 = {2130968760, 2130969535};
    public static final int ATTRS_47_INDEX_0 = 0;
    public static final int ATTRS_47_INDEX_1 = 1;

    /**
     * Twelve values, each with a constant from 0 to 11. ATTRS_48_INDEX_11 reads the last element,
     * 2130969617.
     */
    public static final int[] ATTRS_48 = {2130968917, 2130968918, 2130968919, 2130969187, 2130969236, 2130969243, 2130969297, 2130969308,
            2130969319, 2130969615, 2130969616, 2130969617};
    public static final int ATTRS_48_INDEX_0 = 0;
    public static final int ATTRS_48_INDEX_1 = 1;
    public static final int ATTRS_48_INDEX_2 = 2;
    public static final int ATTRS_48_INDEX_3 = 3;
    public static final int ATTRS_48_INDEX_4 = 4;
    public static final int ATTRS_48_INDEX_5 = 5;
    public static final int ATTRS_48_INDEX_6 = 6;
    public static final int ATTRS_48_INDEX_7 = 7;
    public static final int ATTRS_48_INDEX_8 = 8;
    public static final int ATTRS_48_INDEX_9 = 9;
    public static final int ATTRS_48_INDEX_10 = 10;
    public static final int ATTRS_48_INDEX_11 = 11;

    /**
     * Three values with no named positions. ATTRS_50 on the next line holds one.
     */
    public static final int[] ATTRS_49 = {16843126, 16843465, 2130969322};
    public static final int[] ATTRS_50 = {2130969472};

    /**
     * Five values with constants for positions 0, 1, 3 and 4. Position 2, which holds 2130969158,
     * has no constant. ATTRS_51_INDEX_3 reads 2130969292.
     */
    public static final int[] ATTRS_51 = {16842972, 16843551, 2130969158, 2130969292, 2130969650};
    public static final int ATTRS_51_INDEX_0 = 0;
    public static final int ATTRS_51_INDEX_1 = 1;
    public static final int ATTRS_51_INDEX_3 = 3;
    public static final int ATTRS_51_INDEX_4 = 4;

    /**
     * Two values with no named positions. The two arrays after it have none either.
     */
    public static final int[] ATTRS_52 = {2130969324, 2130969330};
    /**
     * Holds 17 values, at positions 0 to 16.
     */
    public static final int[] ATTRS_53 = {16842970, 16843039, 16843296, 16843364, 2130968765, 2130968808, 2130968893, 2130969031,
            2130969066, 2130969117, 2130969386, 2130969387, 2130969415, 2130969416, 2130969484, 2130969493,
            2130969651};
    public static final int[] ATTRS_54 = {16842930, 16843126, 16843131, 16843362, 2130969363};

    /**
     * Two values, both named. 2130968813 is at position 1 here but at position 0 of ATTRS_64.
     */
    public static final int[] ATTRS_55 = {16842960, 2130968813};
    public static final int ATTRS_55_INDEX_0 = 0;
    public static final int ATTRS_55_INDEX_1 = 1;

    /**
     * Same six values, in the same order, as ATTRS_7, held in a separate array object.
     */
    public static final int[] ATTRS_56 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * A one-element array holding 16843161. The same value is at position 1 of ATTRS_8.
     */
    public static final int[] ATTRS_57 = {16843161};

    /**
     * A one-element array. ATTRS_58_INDEX_0 is its only position.
     */
    public static final int[] ATTRS_58 = {2130968894};
    public static final int ATTRS_58_INDEX_0 = 0;

    /**
     * Holds 14 values, at positions 0 to 13, with no named positions.
     */
    public static final int[] ATTRS_59 = {16843044, 16843045, 16843074, 2130969442, 2130969462, 2130969500, 2130969501, 2130969505,
            2130969579, 2130969580, 2130969581, 2130969619, 2130969626, 2130969627};
    /**
     * Holds 16 values, at positions 0 to 15. Its last four are the last four of ATTRS_13.
     */
    public static final int[] ATTRS_60 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130969013, 2130969023, 2130969540, 2130969569};
    /**
     * Holds 30 values, at positions 0 to 29, with no named positions.
     */
    public static final int[] ATTRS_61 = {16842927, 16843072, 2130968700, 2130968773, 2130968774, 2130968816, 2130968817, 2130968818,
            2130968819, 2130968820, 2130968821, 2130969206, 2130969207, 2130969238, 2130969248, 2130969301,
            2130969302, 2130969363, 2130969485, 2130969487, 2130969488, 2130969592, 2130969596, 2130969597,
            2130969598, 2130969599, 2130969600, 2130969601, 2130969602, 2130969603};

    /**
     * Eleven values, each named from 0 to 10. ATTRS_62_INDEX_0 reads 16843552, which is position 1
     * in ATTRS_29.
     */
    public static final int[] ATTRS_62 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840};
    public static final int ATTRS_62_INDEX_0 = 0;
    public static final int ATTRS_62_INDEX_1 = 1;
    public static final int ATTRS_62_INDEX_2 = 2;
    public static final int ATTRS_62_INDEX_3 = 3;
    public static final int ATTRS_62_INDEX_4 = 4;
    public static final int ATTRS_62_INDEX_5 = 5;
    public static final int ATTRS_62_INDEX_6 = 6;
    public static final int ATTRS_62_INDEX_7 = 7;
    public static final int ATTRS_62_INDEX_8 = 8;
    public static final int ATTRS_62_INDEX_9 = 9;
    public static final int ATTRS_62_INDEX_10 = 10;

    /**
     * Eleven values, each named from 0 to 10. ATTRS_63_INDEX_0 reads 16842960, and
     * ATTRS_63_INDEX_10 reads 2130969630.
     */
    public static final int[] ATTRS_63 = {16842960, 2130968643, 2130968810, 2130968811, 2130968934, 2130969120, 2130969289, 2130969341,
            2130969465, 2130969628, 2130969630};
    public static final int ATTRS_63_INDEX_0 = 0;
    public static final int ATTRS_63_INDEX_1 = 1;
    public static final int ATTRS_63_INDEX_2 = 2;
    public static final int ATTRS_63_INDEX_3 = 3;
    public static final int ATTRS_63_INDEX_4 = 4;
    public static final int ATTRS_63_INDEX_5 = 5;
    public static final int ATTRS_63_INDEX_6 = 6;
    public static final int ATTRS_63_INDEX_7 = 7;
    public static final int ATTRS_63_INDEX_8 = 8;
    public static final int ATTRS_63_INDEX_9 = 9;
    public static final int ATTRS_63_INDEX_10 = 10;

    /**
     * Five values, each named from 0 to 4. ATTRS_64_INDEX_0 reads 2130968813.
     */
    public static final int[] ATTRS_64 = {2130968813, 2130969394, 2130969395, 2130969396, 2130969397};
    public static final int ATTRS_64_INDEX_0 = 0;
    public static final int ATTRS_64_INDEX_1 = 1;
    public static final int ATTRS_64_INDEX_2 = 2;
    public static final int ATTRS_64_INDEX_3 = 3;
    public static final int ATTRS_64_INDEX_4 = 4;

    /**
     * Five values with no named positions. The two arrays after it have none either.
     */
    public static final int[] ATTRS_65 = {16842752, 16842970, 2130969326, 2130969329, 2130969571};
    public static final int[] ATTRS_66 = {16842964, 2130968654, 2130968655};
    /**
     * Its second value, 16842994, is the first value of ATTRS_6.
     */
    public static final int[] ATTRS_67 = {16842960, 16842994, 16842995};
}

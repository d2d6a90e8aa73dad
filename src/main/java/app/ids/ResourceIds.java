/*
 * Pairs each int array with int constants giving positions in it, so a value is read by name as
 * STYLEABLE_n[STYLEABLE_n_INDEX_k]. The index constants are compile-time constants that get copied
 * into the classes using them, so renumbering one needs those classes recompiled, while the arrays
 * themselves are shared by reference. Every array lists its values in ascending order, and the
 * same value can sit at different positions in different arrays, so an index constant is only
 * meaningful with the array whose name it carries.
 */
package app.ids;

// Styleable attribute sets; each *_INDEX_n constant is the position of an attribute in its set.
public final class ResourceIds
{

    /**
     * Eight values, every position named; inserting a value anywhere shifts each later position,
     * so the constants after it must be renumbered along with the array.
     */
    public static final int[] STYLEABLE_1 = {
            16842964, 16843919, 16844096, 2130968961, 2130968983, 2130969244, 2130969245, 2130969525,
    };

    /**
     * Positions start at zero: STYLEABLE_1[STYLEABLE_1_INDEX_0] is 16842964 and
     * STYLEABLE_1[STYLEABLE_1_INDEX_3] is 2130968961.
     */
    public static final int STYLEABLE_1_INDEX_0 = 0;
    public static final int STYLEABLE_1_INDEX_1 = 1;
    public static final int STYLEABLE_1_INDEX_2 = 2;
    public static final int STYLEABLE_1_INDEX_3 = 3;
    public static final int STYLEABLE_1_INDEX_4 = 4;
    public static final int STYLEABLE_1_INDEX_5 = 5;
    public static final int STYLEABLE_1_INDEX_6 = 6;
    public static final int STYLEABLE_1_INDEX_7 = 7;

    /**
     * Three consecutive values, 2130969236 to 2130969238, named by positions 0 to 2.
     */
    public static final int[] STYLEABLE_2 = {
            2130969236, 2130969237, 2130969238,
    };

    public static final int STYLEABLE_2_INDEX_0 = 0;
    public static final int STYLEABLE_2_INDEX_1 = 1;
    public static final int STYLEABLE_2_INDEX_2 = 2;

    /**
     * Nine entries, but the constants name only positions 1 to 8; the value at position 0,
     * 16843065, has no named index.
     */
    public static final int[] STYLEABLE_3 = {
            16843065, 2130969088, 2130969123, 2130969316, 2130969482, 2130969484, 2130969702, 2130969705,
            2130969707,
    };

    /**
     * Reads 2130969088, the second entry of the array.
     */
    public static final int STYLEABLE_3_INDEX_1 = 1;
    public static final int STYLEABLE_3_INDEX_2 = 2;
    public static final int STYLEABLE_3_INDEX_3 = 3;
    public static final int STYLEABLE_3_INDEX_4 = 4;
    public static final int STYLEABLE_3_INDEX_5 = 5;
    public static final int STYLEABLE_3_INDEX_6 = 6;
    public static final int STYLEABLE_3_INDEX_7 = 7;
    public static final int STYLEABLE_3_INDEX_8 = 8;

    /**
     * Nineteen entries with constants for positions 0 to 17, so the last value, 2130969480 at
     * position 18, has no name.
     */
    public static final int[] STYLEABLE_4 = {
            16843039, 16843040, 16843840, 2130968654, 2130968677, 2130968678, 2130968679, 2130968680,
            2130968681, 2130968683, 2130968684, 2130968685, 2130969078, 2130969379, 2130969381, 2130969382,
            2130969385, 2130969477, 2130969480,
    };

    public static final int STYLEABLE_4_INDEX_0 = 0;
    public static final int STYLEABLE_4_INDEX_1 = 1;
    public static final int STYLEABLE_4_INDEX_2 = 2;
    public static final int STYLEABLE_4_INDEX_3 = 3;
    public static final int STYLEABLE_4_INDEX_4 = 4;
    public static final int STYLEABLE_4_INDEX_5 = 5;
    public static final int STYLEABLE_4_INDEX_6 = 6;
    public static final int STYLEABLE_4_INDEX_7 = 7;
    public static final int STYLEABLE_4_INDEX_8 = 8;
    public static final int STYLEABLE_4_INDEX_9 = 9;
    public static final int STYLEABLE_4_INDEX_10 = 10;
    public static final int STYLEABLE_4_INDEX_11 = 11;
    public static final int STYLEABLE_4_INDEX_12 = 12;
    public static final int STYLEABLE_4_INDEX_13 = 13;
    public static final int STYLEABLE_4_INDEX_14 = 14;
    public static final int STYLEABLE_4_INDEX_15 = 15;
    public static final int STYLEABLE_4_INDEX_16 = 16;
    /**
     * Highest named position here, reading 2130969477; the same value is position 0 in
     * STYLEABLE_22, which is why constants must not be mixed between arrays.
     */
    public static final int STYLEABLE_4_INDEX_17 = 17;

    /**
     * Forty-two entries; the constants cover positions 0 to 37 and 39 to 41, leaving position 38,
     * which holds 2130969480, without a name.
     */
    public static final int[] STYLEABLE_5 = {
            16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968743, 2130968744,
            2130968747, 2130968748, 2130968750, 2130968751, 2130968752, 2130968754, 2130968755, 2130968756,
            2130968757, 2130968758, 2130968759, 2130968760, 2130968765, 2130968766, 2130968767, 2130968769,
            2130968784, 2130968785, 2130968786, 2130968787, 2130968788, 2130968789, 2130968790, 2130968974,
            2130969089, 2130969103, 2130969107, 2130969446, 2130969477, 2130969480, 2130969486, 2130969638,
            2130969647,
    };

    public static final int STYLEABLE_5_INDEX_0 = 0;
    public static final int STYLEABLE_5_INDEX_1 = 1;
    public static final int STYLEABLE_5_INDEX_2 = 2;
    public static final int STYLEABLE_5_INDEX_3 = 3;
    public static final int STYLEABLE_5_INDEX_4 = 4;
    public static final int STYLEABLE_5_INDEX_5 = 5;
    public static final int STYLEABLE_5_INDEX_6 = 6;
    public static final int STYLEABLE_5_INDEX_7 = 7;
    public static final int STYLEABLE_5_INDEX_8 = 8;
    public static final int STYLEABLE_5_INDEX_9 = 9;
    public static final int STYLEABLE_5_INDEX_10 = 10;
    public static final int STYLEABLE_5_INDEX_11 = 11;
    public static final int STYLEABLE_5_INDEX_12 = 12;
    public static final int STYLEABLE_5_INDEX_13 = 13;
    public static final int STYLEABLE_5_INDEX_14 = 14;
    public static final int STYLEABLE_5_INDEX_15 = 15;
    public static final int STYLEABLE_5_INDEX_16 = 16;
    public static final int STYLEABLE_5_INDEX_17 = 17;
    public static final int STYLEABLE_5_INDEX_18 = 18;
    public static final int STYLEABLE_5_INDEX_19 = 19;
    public static final int STYLEABLE_5_INDEX_20 = 20;
    public static final int STYLEABLE_5_INDEX_21 = 21;
    public static final int STYLEABLE_5_INDEX_22 = 22;
    public static final int STYLEABLE_5_INDEX_23 = 23;
    public static final int STYLEABLE_5_INDEX_24 = 24;
    public static final int STYLEABLE_5_INDEX_25 = 25;
    public static final int STYLEABLE_5_INDEX_26 = 26;
    public static final int STYLEABLE_5_INDEX_27 = 27;
    public static final int STYLEABLE_5_INDEX_28 = 28;
    public static final int STYLEABLE_5_INDEX_29 = 29;
    public static final int STYLEABLE_5_INDEX_30 = 30;
    public static final int STYLEABLE_5_INDEX_31 = 31;
    public static final int STYLEABLE_5_INDEX_32 = 32;
    public static final int STYLEABLE_5_INDEX_33 = 33;
    public static final int STYLEABLE_5_INDEX_34 = 34;
    public static final int STYLEABLE_5_INDEX_35 = 35;
    public static final int STYLEABLE_5_INDEX_36 = 36;
    public static final int STYLEABLE_5_INDEX_37 = 37;
    /**
     * Numbering steps from 37 to 39 here; STYLEABLE_5_INDEX_39 reads 2130969486, and position 38
     * is reachable only as a literal.
     */
    public static final int STYLEABLE_5_INDEX_39 = 39;
    public static final int STYLEABLE_5_INDEX_40 = 40;
    public static final int STYLEABLE_5_INDEX_41 = 41;

    /**
     * Seven values, positions 0 to 6 all named; its last value 2130969493 also ends STYLEABLE_17.
     */
    public static final int[] STYLEABLE_6 = {
            2130968742, 2130968761, 2130968762, 2130968763, 2130969472, 2130969492, 2130969493,
    };

    public static final int STYLEABLE_6_INDEX_0 = 0;
    public static final int STYLEABLE_6_INDEX_1 = 1;
    public static final int STYLEABLE_6_INDEX_2 = 2;
    public static final int STYLEABLE_6_INDEX_3 = 3;
    public static final int STYLEABLE_6_INDEX_4 = 4;
    public static final int STYLEABLE_6_INDEX_5 = 5;
    public static final int STYLEABLE_6_INDEX_6 = 6;

    /**
     * Two values, both named.
     */
    public static final int[] STYLEABLE_7 = {
            2130968780, 2130968783,
    };

    public static final int STYLEABLE_7_INDEX_0 = 0;
    public static final int STYLEABLE_7_INDEX_1 = 1;

    /**
     * Three values; the one at position 1, 2130969293, is also the sole entry of STYLEABLE_26.
     */
    public static final int[] STYLEABLE_8 = {
            2130968781, 2130969293, 2130969473,
    };

    public static final int STYLEABLE_8_INDEX_0 = 0;
    public static final int STYLEABLE_8_INDEX_1 = 1;
    public static final int STYLEABLE_8_INDEX_2 = 2;

    /**
     * Two values; the first, 2130968675, is also the sole entry of STYLEABLE_11.
     */
    public static final int[] STYLEABLE_9 = {
            2130968675, 2130968676,
    };

    public static final int STYLEABLE_9_INDEX_0 = 0;
    public static final int STYLEABLE_9_INDEX_1 = 1;

    /**
     * Seventeen entries; constants cover positions 0 to 12, 15 and 16, so positions 13 and 14,
     * holding 2130969477 and 2130969480, have no names.
     */
    public static final int[] STYLEABLE_10 = {
            16842766, 2130968654, 2130968655, 2130968689, 2130968961, 2130968974, 2130969001, 2130969002,
            2130969089, 2130969101, 2130969305, 2130969419, 2130969446, 2130969477, 2130969480, 2130969486,
            2130969723,
    };

    public static final int STYLEABLE_10_INDEX_0 = 0;
    public static final int STYLEABLE_10_INDEX_1 = 1;
    public static final int STYLEABLE_10_INDEX_2 = 2;
    public static final int STYLEABLE_10_INDEX_3 = 3;
    public static final int STYLEABLE_10_INDEX_4 = 4;
    public static final int STYLEABLE_10_INDEX_5 = 5;
    public static final int STYLEABLE_10_INDEX_6 = 6;
    public static final int STYLEABLE_10_INDEX_7 = 7;
    public static final int STYLEABLE_10_INDEX_8 = 8;
    public static final int STYLEABLE_10_INDEX_9 = 9;
    public static final int STYLEABLE_10_INDEX_10 = 10;
    public static final int STYLEABLE_10_INDEX_11 = 11;
    public static final int STYLEABLE_10_INDEX_12 = 12;
    /**
     * Numbering resumes after the two unnamed positions; STYLEABLE_10_INDEX_15 reads 2130969486.
     */
    public static final int STYLEABLE_10_INDEX_15 = 15;
    public static final int STYLEABLE_10_INDEX_16 = 16;

    /**
     * A one-value set; position 0 is its only valid index.
     */
    public static final int[] STYLEABLE_11 = {
            2130968675,
    };

    public static final int STYLEABLE_11_INDEX_0 = 0;

    /**
     * Two values, both named.
     */
    public static final int[] STYLEABLE_12 = {
            2130969153, 2130969248,
    };

    public static final int STYLEABLE_12_INDEX_0 = 0;
    public static final int STYLEABLE_12_INDEX_1 = 1;

    /**
     * Three values, all named.
     */
    public static final int[] STYLEABLE_13 = {
            16843017, 16843264, 2130969044,
    };

    public static final int STYLEABLE_13_INDEX_0 = 0;
    public static final int STYLEABLE_13_INDEX_1 = 1;
    public static final int STYLEABLE_13_INDEX_2 = 2;

    /**
     * Two values, both named.
     */
    public static final int[] STYLEABLE_14 = {
            2130969120, 2130969125,
    };

    public static final int STYLEABLE_14_INDEX_0 = 0;
    public static final int STYLEABLE_14_INDEX_1 = 1;

    /**
     * A one-value set; indexing past position 0 throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] STYLEABLE_15 = {
            16843296,
    };

    public static final int STYLEABLE_15_INDEX_0 = 0;

    /**
     * Twenty-one entries; constants cover positions 0 to 16 plus 19 and 20, so positions 17 and 18
     * have no names.
     */
    public static final int[] STYLEABLE_16 = {
            16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968654, 2130968655, 2130968854,
            2130968961, 2130969102, 2130969104, 2130969105, 2130969106, 2130969108, 2130969109, 2130969446,
            2130969477, 2130969480, 2130969557, 2130969558,
    };

    public static final int STYLEABLE_16_INDEX_0 = 0;
    public static final int STYLEABLE_16_INDEX_1 = 1;
    public static final int STYLEABLE_16_INDEX_2 = 2;
    public static final int STYLEABLE_16_INDEX_3 = 3;
    public static final int STYLEABLE_16_INDEX_4 = 4;
    public static final int STYLEABLE_16_INDEX_5 = 5;
    public static final int STYLEABLE_16_INDEX_6 = 6;
    public static final int STYLEABLE_16_INDEX_7 = 7;
    public static final int STYLEABLE_16_INDEX_8 = 8;
    public static final int STYLEABLE_16_INDEX_9 = 9;
    public static final int STYLEABLE_16_INDEX_10 = 10;
    public static final int STYLEABLE_16_INDEX_11 = 11;
    public static final int STYLEABLE_16_INDEX_12 = 12;
    public static final int STYLEABLE_16_INDEX_13 = 13;
    public static final int STYLEABLE_16_INDEX_14 = 14;
    public static final int STYLEABLE_16_INDEX_15 = 15;
    public static final int STYLEABLE_16_INDEX_16 = 16;
    /**
     * Resumes after the unnamed positions; STYLEABLE_16_INDEX_19 reads 2130969557.
     */
    public static final int STYLEABLE_16_INDEX_19 = 19;
    public static final int STYLEABLE_16_INDEX_20 = 20;

    /**
     * Three values; 2130969472 and 2130969493 are at positions 1 and 2 here but at 4 and 6 in
     * STYLEABLE_6.
     */
    public static final int[] STYLEABLE_17 = {
            2130968741, 2130969472, 2130969493,
    };

    public static final int STYLEABLE_17_INDEX_0 = 0;
    public static final int STYLEABLE_17_INDEX_1 = 1;
    public static final int STYLEABLE_17_INDEX_2 = 2;

    /**
     * Ten entries; no constant names position 0 or position 5, so the named positions are 1 to 4
     * and 6 to 9.
     */
    public static final int[] STYLEABLE_18 = {
            16843277, 2130968915, 2130968916, 2130968917, 2130968918, 2130969365, 2130969428, 2130969755,
            2130969756, 2130969757,
    };

    /**
     * First named position, reading 2130968915.
     */
    public static final int STYLEABLE_18_INDEX_1 = 1;
    public static final int STYLEABLE_18_INDEX_2 = 2;
    public static final int STYLEABLE_18_INDEX_3 = 3;
    public static final int STYLEABLE_18_INDEX_4 = 4;
    /**
     * Follows the unnamed position 5 (2130969365); STYLEABLE_18_INDEX_6 reads 2130969428.
     */
    public static final int STYLEABLE_18_INDEX_6 = 6;
    public static final int STYLEABLE_18_INDEX_7 = 7;
    public static final int STYLEABLE_18_INDEX_8 = 8;
    public static final int STYLEABLE_18_INDEX_9 = 9;

    /**
     * Ten values, positions 0 to 9 all named.
     */
    public static final int[] STYLEABLE_19 = {
            16843191, 16843192, 16843193, 16843194, 2130969135, 2130969146, 2130969147, 2130969154,
            2130969155, 2130969159,
    };

    public static final int STYLEABLE_19_INDEX_0 = 0;
    public static final int STYLEABLE_19_INDEX_1 = 1;
    public static final int STYLEABLE_19_INDEX_2 = 2;
    public static final int STYLEABLE_19_INDEX_3 = 3;
    public static final int STYLEABLE_19_INDEX_4 = 4;
    public static final int STYLEABLE_19_INDEX_5 = 5;
    public static final int STYLEABLE_19_INDEX_6 = 6;
    public static final int STYLEABLE_19_INDEX_7 = 7;
    public static final int STYLEABLE_19_INDEX_8 = 8;
    public static final int STYLEABLE_19_INDEX_9 = 9;

    /**
     * Two values, both named.
     */
    public static final int[] STYLEABLE_20 = {
            2130968719, 2130969724,
    };

    public static final int STYLEABLE_20_INDEX_0 = 0;
    public static final int STYLEABLE_20_INDEX_1 = 1;

    /**
     * Holds the same two values in the same order as STYLEABLE_20 but is a separate array object,
     * so the two are interchangeable only while their contents stay equal.
     */
    public static final int[] STYLEABLE_21 = {
            2130968719, 2130969724,
    };

    public static final int STYLEABLE_21_INDEX_0 = 0;
    public static final int STYLEABLE_21_INDEX_1 = 1;

    /**
     * Two values that recur deeper in larger sets, for example at positions 17 and 18 of
     * STYLEABLE_4; these constants fit only this array.
     */
    public static final int[] STYLEABLE_22 = {
            2130969477, 2130969480,
    };

    public static final int STYLEABLE_22_INDEX_0 = 0;
    public static final int STYLEABLE_22_INDEX_1 = 1;

    /**
     * Shares positions 1 and 2, 16844159 and 2130969247, with STYLEABLE_24; only the first value
     * differs.
     */
    public static final int[] STYLEABLE_23 = {
            16843958, 16844159, 2130969247,
    };

    public static final int STYLEABLE_23_INDEX_0 = 0;
    public static final int STYLEABLE_23_INDEX_1 = 1;
    public static final int STYLEABLE_23_INDEX_2 = 2;

    /**
     * Its first value, 16842804, is also position 0 of STYLEABLE_5 and STYLEABLE_33.
     */
    public static final int[] STYLEABLE_24 = {
            16842804, 16844159, 2130969247,
    };

    public static final int STYLEABLE_24_INDEX_0 = 0;
    public static final int STYLEABLE_24_INDEX_1 = 1;
    public static final int STYLEABLE_24_INDEX_2 = 2;

    /**
     * Three values, all named.
     */
    public static final int[] STYLEABLE_25 = {
            2130969360, 2130969565, 2130969678,
    };

    public static final int STYLEABLE_25_INDEX_0 = 0;
    public static final int STYLEABLE_25_INDEX_1 = 1;
    public static final int STYLEABLE_25_INDEX_2 = 2;

    /**
     * A one-value set.
     */
    public static final int[] STYLEABLE_26 = {
            2130969293,
    };

    public static final int STYLEABLE_26_INDEX_0 = 0;

    /**
     * A one-value set.
     */
    public static final int[] STYLEABLE_27 = {
            2130968682,
    };

    public static final int STYLEABLE_27_INDEX_0 = 0;

    /**
     * Ten values, all named; the run jumps from 2130968853 at position 4 to 2130968855 at position
     * 5, so a value cannot be computed as the first value plus its index.
     */
    public static final int[] STYLEABLE_28 = {
            2130968849, 2130968850, 2130968851, 2130968852, 2130968853, 2130968855, 2130968856, 2130968857,
            2130968858, 2130968859,
    };

    public static final int STYLEABLE_28_INDEX_0 = 0;
    public static final int STYLEABLE_28_INDEX_1 = 1;
    public static final int STYLEABLE_28_INDEX_2 = 2;
    public static final int STYLEABLE_28_INDEX_3 = 3;
    public static final int STYLEABLE_28_INDEX_4 = 4;
    public static final int STYLEABLE_28_INDEX_5 = 5;
    public static final int STYLEABLE_28_INDEX_6 = 6;
    public static final int STYLEABLE_28_INDEX_7 = 7;
    public static final int STYLEABLE_28_INDEX_8 = 8;
    public static final int STYLEABLE_28_INDEX_9 = 9;

    /**
     * Eight values, all named.
     */
    public static final int[] STYLEABLE_29 = {
            16843039, 2130968613, 2130968630, 2130968651, 2130968654, 2130968655, 2130968961, 2130969301,
    };

    public static final int STYLEABLE_29_INDEX_0 = 0;
    public static final int STYLEABLE_29_INDEX_1 = 1;
    public static final int STYLEABLE_29_INDEX_2 = 2;
    public static final int STYLEABLE_29_INDEX_3 = 3;
    public static final int STYLEABLE_29_INDEX_4 = 4;
    public static final int STYLEABLE_29_INDEX_5 = 5;
    public static final int STYLEABLE_29_INDEX_6 = 6;
    public static final int STYLEABLE_29_INDEX_7 = 7;

    /**
     * Sixteen entries; constants cover positions 0 to 10, 12 and 14, so positions 11, 13 and 15
     * have no names.
     */
    public static final int[] STYLEABLE_30 = {
            16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130969032, 2130969041, 2130969608, 2130969642,
    };

    public static final int STYLEABLE_30_INDEX_0 = 0;
    public static final int STYLEABLE_30_INDEX_1 = 1;
    public static final int STYLEABLE_30_INDEX_2 = 2;
    public static final int STYLEABLE_30_INDEX_3 = 3;
    public static final int STYLEABLE_30_INDEX_4 = 4;
    public static final int STYLEABLE_30_INDEX_5 = 5;
    public static final int STYLEABLE_30_INDEX_6 = 6;
    public static final int STYLEABLE_30_INDEX_7 = 7;
    public static final int STYLEABLE_30_INDEX_8 = 8;
    public static final int STYLEABLE_30_INDEX_9 = 9;
    public static final int STYLEABLE_30_INDEX_10 = 10;
    /**
     * Reads 2130969032; STYLEABLE_30_INDEX_14 below reads 2130969608.
     */
    public static final int STYLEABLE_30_INDEX_12 = 12;
    public static final int STYLEABLE_30_INDEX_14 = 14;

    /**
     * A one-value set.
     */
    public static final int[] STYLEABLE_31 = {
            2130969640,
    };

    public static final int STYLEABLE_31_INDEX_0 = 0;

    /**
     * Largest set, sixty-five entries at positions 0 to 64; constants cover 0 to 54 and 57 to 64,
     * so positions 55 and 56, holding 2130969477 and 2130969480, have no names.
     */
    public static final int[] STYLEABLE_32 = {
            16842766, 16842906, 16843039, 16843071, 16843088, 2130968695, 2130968696, 2130968697, 2130968698,
            2130968699, 2130968700, 2130968701, 2130968702, 2130968703, 2130968704, 2130968705, 2130968863,
            2130968864, 2130968865, 2130968866, 2130968867, 2130968868, 2130968966, 2130968967, 2130968968,
            2130968969, 2130968970, 2130968971, 2130968975, 2130968976, 2130968977, 2130968978, 2130968979,
            2130968980, 2130968981, 2130968984, 2130969084, 2130969085, 2130969086, 2130969087, 2130969092,
            2130969093, 2130969094, 2130969095, 2130969391, 2130969392, 2130969393, 2130969394, 2130969395,
            2130969405, 2130969406, 2130969407, 2130969415, 2130969416, 2130969417, 2130969477, 2130969480,
            2130969513, 2130969514, 2130969515, 2130969516, 2130969517, 2130969569, 2130969570, 2130969571,
    };

    public static final int STYLEABLE_32_INDEX_0 = 0;
    public static final int STYLEABLE_32_INDEX_1 = 1;
    public static final int STYLEABLE_32_INDEX_2 = 2;
    public static final int STYLEABLE_32_INDEX_3 = 3;
    public static final int STYLEABLE_32_INDEX_4 = 4;
    public static final int STYLEABLE_32_INDEX_5 = 5;
    public static final int STYLEABLE_32_INDEX_6 = 6;
    public static final int STYLEABLE_32_INDEX_7 = 7;
    public static final int STYLEABLE_32_INDEX_8 = 8;
    public static final int STYLEABLE_32_INDEX_9 = 9;
    public static final int STYLEABLE_32_INDEX_10 = 10;
    public static final int STYLEABLE_32_INDEX_11 = 11;
    public static final int STYLEABLE_32_INDEX_12 = 12;
    public static final int STYLEABLE_32_INDEX_13 = 13;
    public static final int STYLEABLE_32_INDEX_14 = 14;
    public static final int STYLEABLE_32_INDEX_15 = 15;
    public static final int STYLEABLE_32_INDEX_16 = 16;
    public static final int STYLEABLE_32_INDEX_17 = 17;
    public static final int STYLEABLE_32_INDEX_18 = 18;
    public static final int STYLEABLE_32_INDEX_19 = 19;
    public static final int STYLEABLE_32_INDEX_20 = 20;
    public static final int STYLEABLE_32_INDEX_21 = 21;
    public static final int STYLEABLE_32_INDEX_22 = 22;
    public static final int STYLEABLE_32_INDEX_23 = 23;
    public static final int STYLEABLE_32_INDEX_24 = 24;
    public static final int STYLEABLE_32_INDEX_25 = 25;
    public static final int STYLEABLE_32_INDEX_26 = 26;
    public static final int STYLEABLE_32_INDEX_27 = 27;
    public static final int STYLEABLE_32_INDEX_28 = 28;
    public static final int STYLEABLE_32_INDEX_29 = 29;
    public static final int STYLEABLE_32_INDEX_30 = 30;
    public static final int STYLEABLE_32_INDEX_31 = 31;
    public static final int STYLEABLE_32_INDEX_32 = 32;
    public static final int STYLEABLE_32_INDEX_33 = 33;
    public static final int STYLEABLE_32_INDEX_34 = 34;
    public static final int STYLEABLE_32_INDEX_35 = 35;
    public static final int STYLEABLE_32_INDEX_36 = 36;
    public static final int STYLEABLE_32_INDEX_37 = 37;
    public static final int STYLEABLE_32_INDEX_38 = 38;
    public static final int STYLEABLE_32_INDEX_39 = 39;
    public static final int STYLEABLE_32_INDEX_40 = 40;
    public static final int STYLEABLE_32_INDEX_41 = 41;
    public static final int STYLEABLE_32_INDEX_42 = 42;
    public static final int STYLEABLE_32_INDEX_43 = 43;
    public static final int STYLEABLE_32_INDEX_44 = 44;
    public static final int STYLEABLE_32_INDEX_45 = 45;
    public static final int STYLEABLE_32_INDEX_46 = 46;
    public static final int STYLEABLE_32_INDEX_47 = 47;
    public static final int STYLEABLE_32_INDEX_48 = 48;
    public static final int STYLEABLE_32_INDEX_49 = 49;
    public static final int STYLEABLE_32_INDEX_50 = 50;
    public static final int STYLEABLE_32_INDEX_51 = 51;
    public static final int STYLEABLE_32_INDEX_52 = 52;
    public static final int STYLEABLE_32_INDEX_53 = 53;
    public static final int STYLEABLE_32_INDEX_54 = 54;
    /**
     * Numbering resumes after the two unnamed positions; STYLEABLE_32_INDEX_57 reads 2130969513.
     */
    public static final int STYLEABLE_32_INDEX_57 = 57;
    public static final int STYLEABLE_32_INDEX_58 = 58;
    public static final int STYLEABLE_32_INDEX_59 = 59;
    public static final int STYLEABLE_32_INDEX_60 = 60;
    public static final int STYLEABLE_32_INDEX_61 = 61;
    public static final int STYLEABLE_32_INDEX_62 = 62;
    public static final int STYLEABLE_32_INDEX_63 = 63;
    /**
     * Last position, reading 2130969571.
     */
    public static final int STYLEABLE_32_INDEX_64 = 64;

    /**
     * Three values, all named; its first value also opens STYLEABLE_5 and STYLEABLE_24.
     */
    public static final int[] STYLEABLE_33 = {
            16842804, 2130968972, 2130968973,
    };

    public static final int STYLEABLE_33_INDEX_0 = 0;
    public static final int STYLEABLE_33_INDEX_1 = 1;
    public static final int STYLEABLE_33_INDEX_2 = 2;
}

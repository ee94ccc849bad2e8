/*
 * Stores lookup data as public static fields: a block of int positions, then a block of int arrays
 * of ids. Nothing here runs logic, and no initializer reads another field, so the order of
 * declarations does not affect any value. Every non-empty array lists its ids in strictly
 * ascending order with no repeats, which fixes the slot each id sits in. A position is usable only
 * against an array longer than it. Because no field is final, any code that assigns one changes
 * what every later reader sees.
 */
package app.vpn;

// Tables of view attribute ids together with index values into them.
public abstract class ResourceIds {
    /**
     * The position fields span the values 0 to 73, and many names share a value. Each is still its
     * own variable, so assigning to one leaves the others unchanged. Because they are not final
     * they are not compile-time constants: reading code gets the value current at run time rather
     * than a copy fixed when that code was compiled.
     */
    public static int attrIndex3_1 = 3;
    public static int attrIndex2_1 = 2;
    public static int attrIndex1_1 = 1;
    /**
     * There is no initializer, so Java sets this field to 0 when the class initializes; every
     * position field declared without a value gets 0 the same way. Position 0 exists in every
     * array here except the two empty ones, where reading it throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int attrIndex0_1;
    /**
     * 70 lies inside only the five arrays with more than 70 entries: attrs74_1, attrs90_1,
     * attrs109_1, attrs111_1 and attrs127_1. Against any shorter array, such as the 67-entry
     * attrs67_1, it runs past the end.
     */
    public static int attrIndex70_1 = 70;
    public static int attrIndex0_2;
    /**
     * 38 needs an array of at least 39 entries. Below that means attrs42_1, whose slots run 0 to
     * 41, or attrs67_1 or any larger array; the 36-entry attrs36_1 is too short.
     */
    public static int attrIndex38_1 = 38;
    /**
     * Holds the same value as attrIndex1_1 but is a separate static variable, so the two can drift
     * apart if either is ever assigned.
     */
    public static int attrIndex1_2 = 1;
    public static int attrIndex3_2 = 3;
    public static int attrIndex20_1 = 20;
    /**
     * 67 equals the length of attrs67_1, whose last slot is 66, so this position falls one past
     * that array's end. The shortest array it fits is the 74-entry attrs74_1.
     */
    public static int attrIndex67_1 = 67;
    public static int attrIndex5_1 = 5;
    public static int attrIndex19_1 = 19;
    public static int attrIndex6_1 = 6;
    public static int attrIndex8_1 = 8;
    public static int attrIndex44_1 = 44;
    public static int attrIndex2_2 = 2;
    /**
     * 41 is the last slot of the 42-entry attrs42_1, which holds 2130969695 there. attrIndex41_2
     * further down carries the same value.
     */
    public static int attrIndex41_1 = 41;
    public static int attrIndex7_1 = 7;
    public static int attrIndex8_2 = 8;
    public static int attrIndex50_1 = 50;
    public static int attrIndex25_1 = 25;
    public static int attrIndex6_2 = 6;
    public static int attrIndex11_1 = 11;
    public static int attrIndex6_3 = 6;
    public static int attrIndex17_1 = 17;
    public static int attrIndex7_2 = 7;
    public static int attrIndex6_4 = 6;
    public static int attrIndex12_1 = 12;
    public static int attrIndex21_1 = 21;
    public static int attrIndex12_2 = 12;
    /**
     * 64 fits attrs67_1 two slots before its end, where it reads 2130969356. It also fits every
     * longer array, at whatever id sits in slot 64 of each.
     */
    public static int attrIndex64_1 = 64;
    public static int attrIndex41_2 = 41;
    public static int attrIndex1_3 = 1;
    public static int attrIndex3_3 = 3;
    public static int attrIndex6_5 = 6;
    public static int attrIndex16_1 = 16;
    public static int attrIndex10_1 = 10;
    public static int attrIndex2_3 = 2;
    public static int attrIndex9_1 = 9;
    public static int attrIndex0_3;
    public static int attrIndex32_1 = 32;
    public static int attrIndex18_1 = 18;
    public static int attrIndex15_1 = 15;
    public static int attrIndex22_1 = 22;
    public static int attrIndex4_1 = 4;
    public static int attrIndex2_4 = 2;
    public static int attrIndex23_1 = 23;
    public static int attrIndex5_2 = 5;
    public static int attrIndex14_1 = 14;
    public static int attrIndex14_2 = 14;
    public static int attrIndex1_4 = 1;
    /**
     * 35 is the last slot of the 36-entry attrs36_1, which reads 2130969749 there. attrIndex35_2
     * holds the same value.
     */
    public static int attrIndex35_1 = 35;
    public static int attrIndex1_5 = 1;
    public static int attrIndex9_2 = 9;
    public static int attrIndex8_3 = 8;
    public static int attrIndex26_1 = 26;
    public static int attrIndex2_5 = 2;
    public static int attrIndex37_1 = 37;
    public static int attrIndex13_1 = 13;
    public static int attrIndex2_6 = 2;
    public static int attrIndex7_3 = 7;
    public static int attrIndex34_1 = 34;
    public static int attrIndex1_6 = 1;
    /**
     * 73 is the highest position value here. It is the last slot of attrs74_1, which reads
     * 2130969605 there. It also lies inside attrs90_1, attrs109_1, attrs111_1 and attrs127_1, and
     * past the end of every other array.
     */
    public static int attrIndex73_1 = 73;
    public static int attrIndex31_1 = 31;
    public static int attrIndex1_7 = 1;
    public static int attrIndex16_2 = 16;
    public static int attrIndex19_2 = 19;
    public static int attrIndex4_2 = 4;
    public static int attrIndex1_8 = 1;
    public static int attrIndex0_4;
    public static int attrIndex4_3 = 4;
    public static int attrIndex14_3 = 14;
    public static int attrIndex59_1 = 59;
    public static int attrIndex4_4 = 4;
    public static int attrIndex2_7 = 2;
    public static int attrIndex8_4 = 8;
    public static int attrIndex29_1 = 29;
    public static int attrIndex11_2 = 11;
    public static int attrIndex5_3 = 5;
    public static int attrIndex56_1 = 56;
    public static int attrIndex19_3 = 19;
    public static int attrIndex0_5;
    public static int attrIndex5_4 = 5;
    public static int attrIndex47_1 = 47;
    public static int attrIndex2_8 = 2;
    public static int attrIndex9_3 = 9;
    public static int attrIndex4_5 = 4;
    public static int attrIndex0_6;
    public static int attrIndex3_4 = 3;
    public static int attrIndex22_2 = 22;
    public static int attrIndex53_1 = 53;
    public static int attrIndex0_7;
    public static int attrIndex3_5 = 3;
    public static int attrIndex4_6 = 4;
    public static int attrIndex15_2 = 15;
    public static int attrIndex0_8;
    public static int attrIndex3_6 = 3;
    public static int attrIndex13_2 = 13;
    public static int attrIndex0_9;
    public static int attrIndex10_2 = 10;
    public static int attrIndex2_9 = 2;
    public static int attrIndex2_10 = 2;
    public static int attrIndex8_5 = 8;
    public static int attrIndex7_4 = 7;
    public static int attrIndex1_9 = 1;
    public static int attrIndex9_4 = 9;
    public static int attrIndex25_2 = 25;
    /**
     * 28 is the last slot of both 29-entry arrays, but it reads different ids: 2130969739 in
     * attrs29_1 and 2130969785 in attrs29_2. A position therefore means nothing until it is paired
     * with one particular array.
     */
    public static int attrIndex28_1 = 28;
    public static int attrIndex18_2 = 18;
    public static int attrIndex33_1 = 33;
    public static int attrIndex5_5 = 5;
    public static int attrIndex27_1 = 27;
    public static int attrIndex1_10 = 1;
    public static int attrIndex3_7 = 3;
    public static int attrIndex2_11 = 2;
    public static int attrIndex0_10;
    public static int attrIndex3_8 = 3;
    public static int attrIndex18_3 = 18;
    public static int attrIndex11_3 = 11;
    public static int attrIndex4_7 = 4;
    public static int attrIndex1_11 = 1;
    public static int attrIndex6_6 = 6;
    public static int attrIndex1_12 = 1;
    public static int attrIndex20_2 = 20;
    public static int attrIndex8_6 = 8;
    public static int attrIndex9_5 = 9;
    public static int attrIndex37_2 = 37;
    public static int attrIndex21_2 = 21;
    public static int attrIndex1_13 = 1;
    public static int attrIndex0_11;
    public static int attrIndex0_12;
    public static int attrIndex2_12 = 2;
    public static int attrIndex0_13;
    public static int attrIndex21_3 = 21;
    public static int attrIndex16_3 = 16;
    public static int attrIndex7_5 = 7;
    public static int attrIndex8_7 = 8;
    public static int attrIndex49_1 = 49;
    public static int attrIndex55_1 = 55;
    public static int attrIndex40_1 = 40;
    public static int attrIndex0_14;
    public static int attrIndex9_6 = 9;
    public static int attrIndex10_3 = 10;
    public static int attrIndex43_1 = 43;
    public static int attrIndex3_9 = 3;
    public static int attrIndex15_3 = 15;
    public static int attrIndex5_6 = 5;
    public static int attrIndex40_2 = 40;
    public static int attrIndex2_13 = 2;
    public static int attrIndex4_8 = 4;
    public static int attrIndex6_7 = 6;
    public static int attrIndex4_9 = 4;
    public static int attrIndex10_4 = 10;
    public static int attrIndex13_3 = 13;
    public static int attrIndex3_10 = 3;
    public static int attrIndex1_14 = 1;
    public static int attrIndex34_2 = 34;
    public static int attrIndex6_8 = 6;
    public static int attrIndex2_14 = 2;
    public static int attrIndex0_15;
    /**
     * attrs24_1 and attrs24_2 each hold 24 entries in slots 0 to 23, so 24 is one past both ends.
     * The fields carrying 23 reach their last slots.
     */
    public static int attrIndex24_1 = 24;
    public static int attrIndex2_15 = 2;
    public static int attrIndex61_1 = 61;
    public static int attrIndex52_1 = 52;
    public static int attrIndex1_15 = 1;
    public static int attrIndex7_6 = 7;
    public static int attrIndex36_1 = 36;
    public static int attrIndex13_4 = 13;
    public static int attrIndex3_11 = 3;
    public static int attrIndex25_3 = 25;
    public static int attrIndex6_9 = 6;
    public static int attrIndex15_4 = 15;
    public static int attrIndex0_16;
    public static int attrIndex14_4 = 14;
    public static int attrIndex0_17;
    public static int attrIndex46_1 = 46;
    public static int attrIndex1_16 = 1;
    public static int attrIndex2_16 = 2;
    public static int attrIndex9_7 = 9;
    public static int attrIndex24_2 = 24;
    public static int attrIndex69_1 = 69;
    public static int attrIndex19_4 = 19;
    public static int attrIndex4_10 = 4;
    public static int attrIndex28_2 = 28;
    public static int attrIndex8_8 = 8;
    public static int attrIndex10_5 = 10;
    public static int attrIndex6_10 = 6;
    public static int attrIndex12_3 = 12;
    public static int attrIndex7_7 = 7;
    public static int attrIndex14_5 = 14;
    public static int attrIndex8_9 = 8;
    public static int attrIndex17_2 = 17;
    public static int attrIndex0_18;
    public static int attrIndex22_3 = 22;
    public static int attrIndex1_17 = 1;
    public static int attrIndex0_19;
    public static int attrIndex12_4 = 12;
    public static int attrIndex16_4 = 16;
    public static int attrIndex5_7 = 5;
    public static int attrIndex1_18 = 1;
    public static int attrIndex3_12 = 3;
    public static int attrIndex7_8 = 7;
    /**
     * Both 30-entry arrays end at slot 29, so 30 is past their ends and the nearest fit is
     * attrs36_1. The fields holding 29 are the ones that reach the last slot of attrs30_1 and
     * attrs30_2.
     */
    public static int attrIndex30_1 = 30;
    /**
     * 66 is the last slot of attrs67_1, which reads 2130969365 there. It is the highest value that
     * still fits that array.
     */
    public static int attrIndex66_1 = 66;
    public static int attrIndex1_19 = 1;
    public static int attrIndex5_8 = 5;
    public static int attrIndex2_17 = 2;
    public static int attrIndex21_4 = 21;
    public static int attrIndex1_20 = 1;
    public static int attrIndex7_9 = 7;
    public static int attrIndex12_5 = 12;
    public static int attrIndex4_11 = 4;
    public static int attrIndex11_4 = 11;
    public static int attrIndex58_1 = 58;
    /**
     * 72 fits only the same five arrays that 70 does, the ones with at least 73 entries. In
     * attrs74_1 it is the next-to-last slot, reading 2130969604.
     */
    public static int attrIndex72_1 = 72;
    public static int attrIndex1_21 = 1;
    public static int attrIndex31_2 = 31;
    public static int attrIndex13_5 = 13;
    public static int attrIndex68_1 = 68;
    public static int attrIndex5_9 = 5;
    public static int attrIndex20_3 = 20;
    public static int attrIndex3_13 = 3;
    public static int attrIndex0_20;
    public static int attrIndex9_8 = 9;
    public static int attrIndex57_1 = 57;
    public static int attrIndex3_14 = 3;
    public static int attrIndex27_2 = 27;
    public static int attrIndex16_5 = 16;
    public static int attrIndex30_2 = 30;
    public static int attrIndex0_21;
    public static int attrIndex13_6 = 13;
    public static int attrIndex2_18 = 2;
    public static int attrIndex4_12 = 4;
    public static int attrIndex1_22 = 1;
    public static int attrIndex48_1 = 48;
    public static int attrIndex4_13 = 4;
    public static int attrIndex0_22;
    public static int attrIndex26_2 = 26;
    public static int attrIndex54_1 = 54;
    public static int attrIndex7_10 = 7;
    public static int attrIndex3_15 = 3;
    public static int attrIndex10_6 = 10;
    public static int attrIndex8_10 = 8;
    public static int attrIndex24_3 = 24;
    public static int attrIndex7_11 = 7;
    public static int attrIndex15_5 = 15;
    public static int attrIndex60_1 = 60;
    public static int attrIndex11_5 = 11;
    public static int attrIndex19_5 = 19;
    public static int attrIndex2_19 = 2;
    public static int attrIndex5_10 = 5;
    public static int attrIndex0_23;
    public static int attrIndex32_2 = 32;
    public static int attrIndex1_23 = 1;
    public static int attrIndex7_12 = 7;
    public static int attrIndex11_6 = 11;
    public static int attrIndex0_24;
    public static int attrIndex10_7 = 10;
    public static int attrIndex36_2 = 36;
    public static int attrIndex6_11 = 6;
    public static int attrIndex18_4 = 18;
    public static int attrIndex35_2 = 35;
    public static int attrIndex9_9 = 9;
    public static int attrIndex1_24 = 1;
    public static int attrIndex39_1 = 39;
    public static int attrIndex4_14 = 4;
    public static int attrIndex9_10 = 9;
    public static int attrIndex1_25 = 1;
    public static int attrIndex5_11 = 5;
    public static int attrIndex71_1 = 71;
    public static int attrIndex65_1 = 65;
    public static int attrIndex0_25;
    public static int attrIndex3_16 = 3;
    public static int attrIndex12_6 = 12;
    public static int attrIndex6_12 = 6;
    public static int attrIndex0_26;
    public static int attrIndex0_27;
    public static int attrIndex0_28;
    public static int attrIndex2_20 = 2;
    public static int attrIndex23_2 = 23;
    public static int attrIndex21_5 = 21;
    public static int attrIndex5_12 = 5;
    public static int attrIndex33_2 = 33;
    public static int attrIndex6_13 = 6;
    public static int attrIndex23_3 = 23;
    public static int attrIndex15_6 = 15;
    public static int attrIndex2_21 = 2;
    public static int attrIndex8_11 = 8;
    public static int attrIndex6_14 = 6;
    public static int attrIndex5_13 = 5;
    public static int attrIndex23_4 = 23;
    public static int attrIndex1_26 = 1;
    public static int attrIndex1_27 = 1;
    /**
     * 42 equals the length of attrs42_1, so it is one past that array's last slot, 41. The
     * shortest array it fits is attrs67_1.
     */
    public static int attrIndex42_1 = 42;
    public static int attrIndex0_29;
    public static int attrIndex10_8 = 10;
    public static int attrIndex29_2 = 29;
    public static int attrIndex39_2 = 39;
    public static int attrIndex5_14 = 5;
    public static int attrIndex12_7 = 12;
    public static int attrIndex20_4 = 20;
    public static int attrIndex8_12 = 8;
    public static int attrIndex8_13 = 8;
    public static int attrIndex9_11 = 9;
    public static int attrIndex0_30;
    public static int attrIndex3_17 = 3;
    public static int attrIndex4_15 = 4;
    public static int attrIndex14_6 = 14;
    public static int attrIndex0_31;
    public static int attrIndex4_16 = 4;
    public static int attrIndex2_22 = 2;
    public static int attrIndex0_32;
    public static int attrIndex10_9 = 10;
    public static int attrIndex2_23 = 2;
    public static int attrIndex17_3 = 17;
    public static int attrIndex14_7 = 14;
    public static int attrIndex0_33;
    public static int attrIndex9_12 = 9;
    public static int attrIndex17_4 = 17;
    public static int attrIndex51_1 = 51;
    public static int attrIndex3_18 = 3;
    public static int attrIndex4_17 = 4;
    public static int attrIndex1_28 = 1;
    public static int attrIndex20_5 = 20;
    public static int attrIndex45_1 = 45;
    public static int attrIndex2_24 = 2;
    public static int attrIndex26_3 = 26;
    /**
     * Every position field is a plain static int initialized in declaration order. None of them
     * depends on another field, so adding or reordering position fields changes no other value in
     * the class.
     */
    public static int attrIndex7_13 = 7;
    /**
     * 29 entries in slots 0 to 28, all in the ten-digit range. Its first two ids, 2130968651 and
     * 2130968659, also open attrs6_1 at the same slots 0 and 1.
     */
    public static int[] attrs29_1 = {2130968651, 2130968659, 2130968660, 2130968877, 2130968878, 2130968879,
            2130968880, 2130968881, 2130968882, 2130968923, 2130968942, 2130968943, 2130968975, 2130969096, 2130969104,
            2130969110, 2130969111, 2130969115, 2130969126, 2130969150, 2130969268, 2130969414, 2130969465, 2130969477,
            2130969478, 2130969598, 2130969602, 2130969725, 2130969739};
    /**
     * A single-entry table accepts only slot 0. 16842931 is also the smallest value in attrs7_3,
     * attrs4_7 and attrs36_1, so ascending order puts it at slot 0 in each of them.
     */
    public static int[] attrs1_1 = {16842931};
    public static int[] attrs1_2 = {16843071};
    /**
     * The length is 0, so a loop over it runs zero times and any read, even at position 0, throws
     * ArrayIndexOutOfBoundsException. attrs0_2 is a separate empty array, so comparing the two
     * with == gives false.
     */
    public static int[] attrs0_1 = new int[0];
    /**
     * The table matches attrs29_1 at slots 0 and 1, then diverges: slot 2 is 2130968795 here and
     * 2130968660 there. From that point on the two tables give different ids for the same
     * position.
     */
    public static int[] attrs6_1 = {2130968651, 2130968659, 2130968795, 2130969096, 2130969602, 2130969739};
    public static int[] attrs2_1 = {2130969002, 2130969133};
    public static int[] attrs8_1 = {16842994, 2130968727, 2130968730, 2130969257, 2130969258, 2130969410,
            2130969547, 2130969555};
    /**
     * Holds the same six ids, in the same order, as attrs6_8, but the two are distinct array
     * objects. == between them is false, Arrays.equals reports them equal, and writing an element
     * of one leaves the other as it was.
     */
    public static int[] attrs6_2 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static int[] attrs2_2 = {16842960, 16843161};
    /**
     * 16843161 is at slot 0 here, at slot 1 in attrs2_2 and is the only entry of attrs1_11. One id
     * can sit at different slots in different tables, so a position is tied to its table, not to
     * the id.
     */
    public static int[] attrs4_1 = {16843161, 16843849, 16843850, 16843851};
    /**
     * As in every table mixing the two ranges, ascending order puts the eight-digit ids first.
     * Slots 0 to 2 hold 16842964, 16843919 and 16844096, and the ten-digit ids begin at slot 3
     * with 2130968975.
     */
    public static int[] attrs9_1 = {16842964, 16843919, 16844096, 2130968975, 2130969003, 2130969246, 2130969247,
            2130969248, 2130969588};
    public static int[] attrs4_2 = {2130969579, 2130969580, 2130969584, 2130969585};
    public static int[] attrs3_1 = {2130969243, 2130969244, 2130969245};
    /**
     * A second empty array, separate from attrs0_1. Its length is 0, so no position reads from it
     * without an exception.
     */
    public static int[] attrs0_2 = new int[0];
    public static int[] attrs4_3 = {16843033, 2130969568, 2130969722, 2130969723};
    public static int[] attrs4_4 = {16843074, 2130969716, 2130969717, 2130969718};
    /**
     * 16842804 is also slot 0 of attrs22_1, attrs42_1, attrs13_3, attrs29_2, attrs3_8, attrs3_14
     * and attrs9_6. In each of them it is the lowest value, which follows from the ascending
     * order.
     */
    public static int[] attrs7_1 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * Has the same length, 22, as attrs22_2 but different contents. A position of 21 reads
     * 2130969694 here and 2130969740 in attrs22_2.
     */
    public static int[] attrs22_1 = {16842804, 2130968639, 2130968640, 2130968641, 2130968642, 2130968643,
            2130968955, 2130968956, 2130968957, 2130968958, 2130968960, 2130968961, 2130968962, 2130968963, 2130968979,
            2130969038, 2130969074, 2130969084, 2130969178, 2130969250, 2130969645, 2130969694};
    /**
     * The largest table: 127 entries in slots 0 to 126, so every position field, up to 73, lands
     * inside it. Two eight-digit ids sit at slots 0 and 1, and 125 ten-digit ids follow.
     */
    public static int[] attrs127_1 = {16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580,
            2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590,
            2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599,
            2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
            2130968613, 2130968618, 2130968619, 2130968620, 2130968621, 2130968637, 2130968700, 2130968719, 2130968720,
            2130968721, 2130968722, 2130968723, 2130968731, 2130968732, 2130968749, 2130968760, 2130968808, 2130968809,
            2130968810, 2130968812, 2130968813, 2130968814, 2130968815, 2130968840, 2130968842, 2130968863, 2130968892,
            2130968939, 2130968940, 2130968941, 2130968945, 2130968950, 2130968968, 2130968969, 2130968972, 2130968973,
            2130968974, 2130969110, 2130969124, 2130969253, 2130969254, 2130969255, 2130969256, 2130969259, 2130969260,
            2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969441, 2130969442,
            2130969443, 2130969464, 2130969466, 2130969482, 2130969484, 2130969485, 2130969486, 2130969520, 2130969521,
            2130969522, 2130969523, 2130969565, 2130969566, 2130969610, 2130969668, 2130969670, 2130969671, 2130969672,
            2130969674, 2130969675, 2130969676, 2130969677, 2130969683, 2130969684, 2130969742, 2130969743, 2130969745,
            2130969746, 2130969783, 2130969792, 2130969793, 2130969794, 2130969795, 2130969796, 2130969797, 2130969798,
            2130969799, 2130969800, 2130969801};
    /**
     * attrs27_2 also has 27 entries but shares no id with this one. So 26 is the last slot of
     * both, yet it reads 2130969781 here and 2130969640 there.
     */
    public static int[] attrs27_1 = {2130968636, 2130968652, 2130968663, 2130968664, 2130968665, 2130968666,
            2130968667, 2130968669, 2130968670, 2130968671, 2130968672, 2130968673, 2130968674, 2130968675, 2130968676,
            2130968677, 2130968678, 2130968679, 2130969112, 2130969113, 2130969177, 2130969350, 2130969354, 2130969420,
            2130969422, 2130969780, 2130969781};
    /**
     * The six ten-entry tables, attrs10_1 through attrs10_6, all end at slot 9. A position of 10
     * is past the end of every one of them.
     */
    public static int[] attrs10_1 = {16843065, 2130969101, 2130969127, 2130969132, 2130969362, 2130969539,
            2130969541, 2130969754, 2130969757, 2130969764};
    /**
     * attrs17_2 has the same length, and both tables hold 2130968661 at slot 1. At slot 2 they
     * part: 2130968975 here, 2130968662 there.
     */
    public static int[] attrs17_1 = {2130968617, 2130968661, 2130968975, 2130969021, 2130969022, 2130969023,
            2130969024, 2130969025, 2130969026, 2130969027, 2130969105, 2130969359, 2130969413, 2130969433, 2130969435,
            2130969436, 2130969492};
    public static int[] attrs5_1 = {16843072, 2130968869, 2130969144, 2130969526, 2130969534};
    public static int[] attrs24_1 = {16843039, 16843040, 16843840, 2130968661, 2130968686, 2130968687, 2130968688,
            2130968689, 2130968690, 2130968692, 2130968693, 2130968694, 2130968695, 2130969091, 2130969297, 2130969298,
            2130969299, 2130969433, 2130969435, 2130969436, 2130969440, 2130969526, 2130969534, 2130969538};
    public static int[] attrs1_3 = {2130968622};
    public static int[] attrs2_3 = {2130969481, 2130969537};
    public static int[] attrs13_1 = {16843071, 16843072, 2130968735, 2130968736, 2130968737, 2130968739, 2130968740,
            2130968741, 2130968883, 2130968884, 2130968886, 2130968887, 2130968889};
    public static int[] attrs1_4 = {2130968743};
    public static int[] attrs4_5 = {16843016, 2130968746, 2130968747, 2130968748};
    /**
     * 42 entries in slots 0 to 41. Seven eight-digit ids fill slots 0 to 6, so the first ten-digit
     * id, 2130968752, is at slot 7.
     */
    public static int[] attrs42_1 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237,
            2130968752, 2130968753, 2130968757, 2130968758, 2130968761, 2130968762, 2130968763, 2130968765, 2130968766,
            2130968767, 2130968768, 2130968769, 2130968770, 2130968771, 2130968776, 2130968777, 2130968778, 2130968780,
            2130968788, 2130968789, 2130968790, 2130968791, 2130968792, 2130968793, 2130968794, 2130968991, 2130969102,
            2130969116, 2130969120, 2130969496, 2130969526, 2130969534, 2130969544, 2130969685, 2130969695};
    public static int[] attrs7_2 = {2130968751, 2130968772, 2130968773, 2130968774, 2130969524, 2130969556,
            2130969557};
    public static int[] attrs3_2 = {2130969128, 2130969130, 2130969131};
    public static int[] attrs2_4 = {2130968784, 2130968787};
    public static int[] attrs3_3 = {2130968785, 2130969328, 2130969525};
    public static int[] attrs24_2 = {2130968799, 2130968800, 2130968801, 2130968890, 2130969005, 2130969006,
            2130969007, 2130969008, 2130969009, 2130969010, 2130969011, 2130969012, 2130969020, 2130969086, 2130969353,
            2130969514, 2130969516, 2130969589, 2130969725, 2130969727, 2130969728, 2130969735, 2130969738, 2130969741};
    public static int[] attrs2_5 = {2130969187, 2130969188};
    public static int[] attrs5_2 = {16843173, 16843551, 16844359, 2130968623, 2130969173};
    public static int[] attrs4_6 = {16843015, 2130968724, 2130968733, 2130968734};
    /**
     * 109 entries. Compared with attrs111_1 it lacks 16843189, 16843190 and 2130968938 and ends
     * with 2130969784, which attrs111_1 does not hold; that accounts for the counts, since 109 + 3
     * − 1 = 111.
     */
    public static int[] attrs109_1 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001,
            16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555,
            16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968628,
            2130968681, 2130968682, 2130968683, 2130968745, 2130968873, 2130968954, 2130969054, 2130969055, 2130969056,
            2130969057, 2130969058, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065,
            2130969066, 2130969068, 2130969069, 2130969070, 2130969071, 2130969072, 2130969189, 2130969190, 2130969191,
            2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200,
            2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209,
            2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218,
            2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227,
            2130969228, 2130969229, 2130969230, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237,
            2130969238, 2130969239, 2130969404, 2130969405, 2130969449, 2130969456, 2130969768, 2130969770, 2130969784};
    /**
     * 90 entries. This table, attrs109_1 and attrs111_1 all contain the run that begins at
     * 2130969054, but their leading ids differ, so the run starts at slot 20 here, slot 34 in
     * attrs109_1 and slot 37 in attrs111_1.
     */
    public static int[] attrs90_1 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039,
            16843040, 16843071, 16843072, 16843699, 16843700, 16843840, 2130968681, 2130968682, 2130968683, 2130968745,
            2130968870, 2130968873, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969059, 2130969060,
            2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969068, 2130969069, 2130969070,
            2130969071, 2130969072, 2130969181, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194,
            2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203,
            2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212,
            2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221,
            2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230,
            2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969242};
    public static int[] attrs2_6 = {2130968875, 2130969462};
    /**
     * The two extra ids at slots 13 and 14 push every later entry along: 16843551 is at slot 13 in
     * attrs109_1 but at slot 15 here. A position chosen for one of these two tables does not carry
     * over to the other.
     */
    public static int[] attrs111_1 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001,
            16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553,
            16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770,
            16843840, 2130968628, 2130968681, 2130968682, 2130968683, 2130968745, 2130968873, 2130968938, 2130968954,
            2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969059, 2130969060, 2130969061, 2130969062,
            2130969063, 2130969064, 2130969065, 2130969066, 2130969068, 2130969069, 2130969070, 2130969071, 2130969072,
            2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197,
            2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206,
            2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215,
            2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224,
            2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969232, 2130969233, 2130969234,
            2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969404, 2130969405, 2130969449, 2130969456,
            2130969768, 2130969770};
    public static int[] attrs2_7 = {2130969172, 2130969587};
    public static int[] attrs7_3 = {16842931, 2130969184, 2130969185, 2130969186, 2130969231, 2130969240,
            2130969241};
    public static int[] attrs9_2 = {2130968635, 2130968917, 2130968918, 2130968919, 2130968920, 2130968921,
            2130968922, 2130968924, 2130968925};
    public static int[] attrs8_2 = {2130968633, 2130968634, 2130968680, 2130968807, 2130968959, 2130969090,
            2130969564, 2130969697};
    public static int[] attrs1_5 = {2130968975};
    public static int[] attrs7_4 = {2130968798, 2130968975, 2130969013, 2130969014, 2130969102, 2130969544,
            2130969548};
    public static int[] attrs2_8 = {2130968684, 2130968685};
    /**
     * 17 entries like attrs17_1. Slot 0 holds 16842766, the only eight-digit id, so the ten-digit
     * ids fill slots 1 to 16, ending at 2130969776.
     */
    public static int[] attrs17_2 = {16842766, 2130968661, 2130968662, 2130968699, 2130968975, 2130968991,
            2130969028, 2130969029, 2130969102, 2130969114, 2130969352, 2130969473, 2130969496, 2130969526, 2130969534,
            2130969544, 2130969776};
    public static int[] attrs1_6 = {2130968684};
    public static int[] attrs2_9 = {2130969161, 2130969251};
    public static int[] attrs8_3 = {2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080,
            2130969081, 2130969082};
    public static int[] attrs10_2 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969073, 2130969083,
            2130969084, 2130969085, 2130969775};
    public static int[] attrs3_4 = {16843017, 16843264, 2130969088};
    public static int[] attrs3_5 = {16842755, 16842960, 16842961};
    public static int[] attrs2_10 = {16842755, 16842961};
    public static int[] attrs12_1 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
            16844048, 16844049, 16844050, 16844051};
    public static int[] attrs2_11 = {16843173, 16844052};
    public static int[] attrs9_3 = {2130968625, 2130968718, 2130968891, 2130968912, 2130969430, 2130969497,
            2130969503, 2130969513, 2130969786};
    public static int[] attrs8_4 = {2130969297, 2130969298, 2130969299, 2130969433, 2130969435, 2130969436,
            2130969438, 2130969440};
    /**
     * 18 entries. Slots 0 to 11 hold eight-digit ids ending with 16843770 and 16843840, and slots
     * 12 to 17 hold six ten-digit ids.
     */
    public static int[] attrs18_1 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558,
            16843559, 16843560, 16843770, 16843840, 2130968916, 2130969089, 2130969404, 2130969406, 2130969768,
            2130969770};
    /**
     * 20 entries. Its first 16 slots match attrs20_2 exactly, but the tails differ by one step:
     * slot 16 reads 2130969788 here and 2130969787 in attrs20_2, and slot 19 reads 2130969791 here
     * and 2130969790 there.
     */
    public static int[] attrs20_1 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130968916, 2130969089, 2130969404, 2130969406, 2130969768, 2130969770, 2130969788,
            2130969789, 2130969790, 2130969791};
    public static int[] attrs12_2 = {2130968916, 2130968954, 2130969089, 2130969170, 2130969406, 2130969449,
            2130969451, 2130969452, 2130969453, 2130969454, 2130969558, 2130969768};
    /**
     * Because this table begins its tail at 2130969787, each of 2130969788 to 2130969790 sits one
     * slot later here than in attrs20_1. For example, 2130969790 is at slot 19 here and at slot 18
     * there.
     */
    public static int[] attrs20_2 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130968916, 2130969089, 2130969404, 2130969406, 2130969768, 2130969770, 2130969787,
            2130969788, 2130969789, 2130969790};
    public static int[] attrs10_3 = {2130969089, 2130969406, 2130969407, 2130969408, 2130969423, 2130969425,
            2130969426, 2130969772, 2130969773, 2130969774};
    /**
     * 67 entries in slots 0 to 66. The run from 2130969189 skips 2130969220, which attrs109_1
     * contains, so every later id in that run sits one slot nearer the run's start than it does in
     * attrs109_1.
     */
    public static int[] attrs67_1 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701,
            16843702, 2130968681, 2130968682, 2130968683, 2130968745, 2130968873, 2130969189, 2130969190, 2130969191,
            2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200,
            2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209,
            2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218,
            2130969219, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228,
            2130969229, 2130969230, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238,
            2130969239, 2130969351, 2130969356, 2130969361, 2130969365};
    public static int[] attrs9_4 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968943, 2130968948,
            2130969357, 2130969542};
    public static int[] attrs4_7 = {16842931, 16842996, 16842997, 16843137};
    public static int[] attrs3_6 = {2130969125, 2130969129, 2130969763};
    public static int[] attrs2_12 = {16843436, 16843437};
    public static int[] attrs5_3 = {2130968654, 2130968655, 2130968656, 2130968657, 2130968661};
    public static int[] attrs6_3 = {2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305};
    public static int[] attrs7_5 = {16843296, 16843916, 2130968967, 2130969551, 2130969552, 2130969553, 2130969554};
    public static int[] attrs22_2 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968661,
            2130968662, 2130968900, 2130968975, 2130969115, 2130969117, 2130969118, 2130969119, 2130969121, 2130969122,
            2130969496, 2130969526, 2130969534, 2130969590, 2130969591, 2130969740};
    public static int[] attrs4_8 = {16842766, 2130968750, 2130969524, 2130969557};
    public static int[] attrs11_1 = {16843277, 2130968661, 2130968927, 2130968928, 2130968929, 2130968930,
            2130969419, 2130969483, 2130969802, 2130969803, 2130969804};
    public static int[] attrs10_4 = {16843191, 16843192, 16843193, 16843194, 2130969142, 2130969154, 2130969155,
            2130969162, 2130969163, 2130969168};
    public static int[] attrs13_2 = {16843237, 2130968738, 2130968752, 2130968754, 2130968755, 2130968756,
            2130968757, 2130969496, 2130969526, 2130969534, 2130969581, 2130969590, 2130969591};
    public static int[] attrs11_2 = {16843015, 2130968724, 2130968726, 2130968728, 2130968729, 2130968733,
            2130968744, 2130968759, 2130968992, 2130968999, 2130969778};
    public static int[] attrs2_13 = {2130969582, 2130969583};
    public static int[] attrs5_4 = {2130968944, 2130968946, 2130968947, 2130968949, 2130969179};
    public static int[] attrs2_14 = {2130968733, 2130969778};
    public static int[] attrs2_15 = {2130969526, 2130969534};
    public static int[] attrs7_6 = {2130969701, 2130969702, 2130969703, 2130969704, 2130969758, 2130969759,
            2130969760};
    /**
     * Differs from attrs3_8 only at slot 0, 16843958 here against 16842804 there. Slots 1 and 2
     * read the same ids in both.
     */
    public static int[] attrs3_7 = {16843958, 16844159, 2130969250};
    public static int[] attrs3_8 = {16842804, 16844159, 2130969250};
    public static int[] attrs3_9 = {2130968661, 2130968786, 2130969171};
    public static int[] attrs5_5 = {2130969269, 2130969271, 2130969413, 2130969599, 2130969726};
    public static int[] attrs6_4 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static int[] attrs23_1 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233,
            16843234, 16843235, 16843236, 16843237, 16843375, 2130968589, 2130968609, 2130968611, 2130968624,
            2130968876, 2130969121, 2130969122, 2130969421, 2130969540, 2130969748};
    public static int[] attrs9_5 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057,
            2130969471, 2130969592};
    public static int[] attrs6_5 = {2130969366, 2130969367, 2130969368, 2130969369, 2130969370, 2130969371};
    public static int[] attrs6_6 = {2130968628, 2130968954, 2130969403, 2130969405, 2130969449, 2130969768};
    public static int[] attrs2_16 = {2130969424, 2130969427};
    public static int[] attrs6_7 = {2130968631, 2130968913, 2130969181, 2130969372, 2130969404, 2130969545};
    public static int[] attrs2_17 = {2130968931, 2130969182};
    public static int[] attrs3_10 = {2130969642, 2130969643, 2130969644};
    public static int[] attrs5_6 = {16843093, 16843097, 16843173, 2130969296, 2130969526};
    public static int[] attrs16_1 = {2130968612, 2130968661, 2130968975, 2130969140, 2130969141, 2130969146,
            2130969147, 2130969151, 2130969152, 2130969153, 2130969165, 2130969166, 2130969167, 2130969168, 2130969176,
            2130969358};
    public static int[] attrs8_5 = {2130969095, 2130969149, 2130969360, 2130969433, 2130969438, 2130969440,
            2130969526, 2130969534};
    /**
     * 36 entries. Four eight-digit ids fill slots 0 to 3, and 32 ten-digit ids follow in slots 4
     * to 35.
     */
    public static int[] attrs36_1 = {16842931, 16842964, 16842973, 16843039, 2130968702, 2130968946, 2130968947,
            2130968965, 2130968975, 2130969095, 2130969141, 2130969143, 2130969145, 2130969146, 2130969147, 2130969148,
            2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969164,
            2130969166, 2130969168, 2130969169, 2130969358, 2130969526, 2130969534, 2130969593, 2130969594, 2130969595,
            2130969596, 2130969749};
    public static int[] attrs2_18 = {2130968783, 2130969641};
    public static int[] attrs12_3 = {2130968951, 2130968952, 2130968953, 2130969249, 2130969347, 2130969355,
            2130969409, 2130969417, 2130969428, 2130969750, 2130969751, 2130969752};
    public static int[] attrs3_11 = {16843126, 16843465, 2130969429};
    public static int[] attrs1_7 = {2130969578};
    public static int[] attrs5_7 = {16842972, 16843551, 2130969220, 2130969404, 2130969784};
    public static int[] attrs1_8 = {2130969328};
    public static int[] attrs2_19 = {2130969363, 2130969779};
    public static int[] attrs2_20 = {2130969432, 2130969439};
    public static int[] attrs12_4 = {16842948, 16842987, 16842993, 2130969033, 2130969034, 2130969035, 2130969036,
            2130969037, 2130969183, 2130969495, 2130969563, 2130969569};
    public static int[] attrs1_9 = {2130969134};
    public static int[] attrs1_10 = {2130968691};
    public static int[] attrs13_3 = {16842804, 16843087, 16843088, 2130968661, 2130968932, 2130968934, 2130968975,
            2130969087, 2130969103, 2130969413, 2130969590, 2130969591, 2130969724};
    /**
     * 29 entries like attrs29_1, but seven of them are eight-digit ids, so the ten-digit ids start
     * at slot 7 here instead of slot 0.
     */
    public static int[] attrs29_2 = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364,
            2130968626, 2130968627, 2130968638, 2130968650, 2130968661, 2130968788, 2130968868, 2130968933, 2130969092,
            2130969095, 2130969103, 2130969123, 2130969180, 2130969479, 2130969480, 2130969517, 2130969518, 2130969519,
            2130969597, 2130969606, 2130969777, 2130969785};
    public static int[] attrs10_5 = {2130968895, 2130968896, 2130968897, 2130968898, 2130968899, 2130968901,
            2130968902, 2130968903, 2130968904, 2130968905};
    public static int[] attrs11_3 = {2130968883, 2130968884, 2130968885, 2130968886, 2130968887, 2130968888,
            2130968889, 2130969526, 2130969534, 2130969590, 2130969591};
    public static int[] attrs8_6 = {16843039, 16843040, 16843840, 2130968661, 2130968686, 2130968894, 2130969526,
            2130969534};
    /**
     * 30 entries. Five eight-digit ids occupy slots 0 to 4, and slot 29, the last, reads
     * 2130969763.
     */
    public static int[] attrs30_1 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969093, 2130969094,
            2130969174, 2130969175, 2130969364, 2130969698, 2130969699, 2130969700, 2130969705, 2130969706, 2130969707,
            2130969711, 2130969712, 2130969713, 2130969714, 2130969715, 2130969719, 2130969720, 2130969721, 2130969754,
            2130969755, 2130969756, 2130969761, 2130969762, 2130969763};
    public static int[] attrs3_12 = {2130969560, 2130969561, 2130969562};
    public static int[] attrs10_6 = {16843039, 2130968610, 2130968629, 2130968658, 2130968661, 2130968662,
            2130968975, 2130969348, 2130969526, 2130969534};
    public static int[] attrs5_8 = {16842930, 16843126, 16843131, 16843362, 2130969465};
    public static int[] attrs2_21 = {16842960, 2130968874};
    /**
     * The same six ids in the same order as attrs6_2, held in a separate array. Writing an element
     * here leaves attrs6_2 unchanged.
     */
    public static int[] attrs6_8 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * Its only entry, 16843161, also appears at slot 1 of attrs2_2 and slot 0 of attrs4_1.
     */
    public static int[] attrs1_11 = {16843161};
    public static int[] attrs1_12 = {2130968935};
    public static int[] attrs14_1 = {16843044, 16843045, 16843074, 2130969546, 2130969567, 2130969608, 2130969609,
            2130969611, 2130969708, 2130969709, 2130969710, 2130969753, 2130969765, 2130969766};
    public static int[] attrs1_13 = {2130969778};
    public static int[] attrs3_13 = {16842754, 16842994, 16843087};
    /**
     * 27 entries, all inside the narrow span 2130969612 to 2130969640. The ascending order skips
     * 2130969634 and 2130969637, so the slot numbers do not follow the id values evenly.
     */
    public static int[] attrs27_2 = {2130969612, 2130969613, 2130969614, 2130969615, 2130969616, 2130969617,
            2130969618, 2130969619, 2130969620, 2130969621, 2130969622, 2130969623, 2130969624, 2130969625, 2130969626,
            2130969627, 2130969628, 2130969629, 2130969630, 2130969631, 2130969632, 2130969633, 2130969635, 2130969636,
            2130969638, 2130969639, 2130969640};
    public static int[] attrs16_2 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106,
            16843107, 16843108, 16843692, 16844165, 2130969074, 2130969084, 2130969645, 2130969694};
    public static int[] attrs1_14 = {2130969689};
    /**
     * 74 entries in slots 0 to 73, so 73 is its last slot. Seven eight-digit ids come first and
     * the ten-digit ids begin at slot 7 with 2130968707.
     */
    public static int[] attrs74_1 = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098,
            2130968707, 2130968708, 2130968709, 2130968710, 2130968711, 2130968712, 2130968713, 2130968714, 2130968715,
            2130968716, 2130968717, 2130968906, 2130968907, 2130968908, 2130968909, 2130968910, 2130968911, 2130968914,
            2130968915, 2130968981, 2130968982, 2130968983, 2130968984, 2130968985, 2130968986, 2130968987, 2130968988,
            2130968993, 2130968994, 2130968995, 2130968996, 2130968997, 2130968998, 2130969000, 2130969001, 2130969004,
            2130969097, 2130969098, 2130969099, 2130969100, 2130969106, 2130969107, 2130969108, 2130969109, 2130969444,
            2130969445, 2130969446, 2130969447, 2130969448, 2130969459, 2130969460, 2130969461, 2130969468, 2130969469,
            2130969470, 2130969526, 2130969534, 2130969571, 2130969572, 2130969573, 2130969574, 2130969575, 2130969576,
            2130969577, 2130969603, 2130969604, 2130969605};
    public static int[] attrs3_14 = {16842804, 2130968989, 2130968990};
    /**
     * Has the same length, 30, as attrs30_1. Slot 29 reads 2130969737 here and 2130969763 there.
     */
    public static int[] attrs30_2 = {16842927, 16843072, 2130968725, 2130968796, 2130968797, 2130968877, 2130968878,
            2130968879, 2130968880, 2130968881, 2130968882, 2130969268, 2130969270, 2130969349, 2130969358, 2130969411,
            2130969412, 2130969465, 2130969598, 2130969600, 2130969601, 2130969725, 2130969729, 2130969730, 2130969731,
            2130969732, 2130969733, 2130969734, 2130969736, 2130969737};
    public static int[] attrs9_6 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087,
            2130968661, 2130969543};
    /**
     * Every entry equals the entry one slot later in attrs18_1: this table's slot i holds
     * attrs18_1's slot i + 1 for i from 0 to 10. For example, slot 0 is 16843552, which is slot 1
     * of attrs18_1.
     */
    public static int[] attrs11_4 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840};
    public static int[] attrs11_5 = {16842960, 2130968644, 2130968871, 2130968872, 2130968970, 2130969182,
            2130969401, 2130969449, 2130969570, 2130969767, 2130969769};
    public static int[] attrs5_9 = {2130968874, 2130969488, 2130969489, 2130969490, 2130969491};
    public static int[] attrs5_10 = {16842752, 16842970, 2130969434, 2130969437, 2130969696};
    public static int[] attrs3_15 = {16842964, 2130968661, 2130968662};
    /**
     * 16842948 is also slot 0 of attrs67_1, attrs90_1, attrs109_1, attrs111_1 and attrs12_4, and
     * slot 1 of attrs9_4.
     */
    public static int[] attrs1_15 = {16842948};
    /**
     * 16842960 opens this table, followed by 16842994 and 16842995 at slots 1 and 2. The same id
     * is slot 0 of attrs2_2, attrs2_21 and attrs11_5, and slot 1 of attrs3_5 and attrs6_4.
     */
    public static int[] attrs3_16 = {16842960, 16842994, 16842995};
}

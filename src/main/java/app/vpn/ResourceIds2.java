/*
 * Holds a fixed set of integers as public static fields of one abstract class: a long run of
 * single int fields, all between 0 and 108, then int arrays whose elements fall in two numeric
 * bands, one near 16.84 million and one near 2.13 billion. There are no methods, so other code
 * reads the fields directly by name. No field is final, so each is created once when the class is
 * initialized and then shared by every reader. Any assignment or element write from anywhere
 * changes what later reads see. Values repeat across fields, and some arrays repeat each other's
 * contents.
 */
package app.vpn;

/**
 * The class is abstract but has no abstract members, so it cannot be created with new yet can
 * still be extended. A subclass gets no copies of these fields, because static fields belong to
 * this class alone; a read through a subclass name reaches the same storage.
 */
public abstract class ResourceIds2 {

    /**
     * This value is written in decimal while most neighbours use hex. The notation does not change
     * the stored int, so 46 here equals the 0x2E held by resourceId197.
     */
    public static int resourceId001 = 46;
    /**
     * These fields are not final, so they are not compile-time constants. Other classes read the
     * current value at run time instead of having it copied into their own bytecode. That is why a
     * later reassignment is seen everywhere, and also why none of these fields can be used as a
     * switch case label.
     */
    public static int resourceId002 = 0x49;
    public static int resourceId003 = 0x46;
    public static int resourceId004 = 0x27;
    public static int resourceId005 = 0x0D;
    public static int resourceId006 = 0x06;
    public static int resourceId007 = 0x1F;
    /**
     * Zero is a real stored value here, the same as the default an int field would get without an
     * initializer. resourceId080, 093, 103, 116, 119, 166, 259 and 267 also hold 0, so reading a
     * zero does not tell which field it came from.
     */
    public static int resourceId008 = 0;
    public static int resourceId009 = 0x40;
    public static int resourceId010 = 1;
    public static int resourceId011 = 0x0F;
    public static int resourceId012 = 0x4C;
    public static int resourceId013 = 0x10;
    public static int resourceId014 = 0x52;
    /**
     * 0x5B is 91 in decimal. Hex and decimal literals are mixed throughout, so compare values by
     * number rather than by how they are spelled.
     */
    public static int resourceId015 = 0x5B;
    public static int resourceId016 = 7;
    public static int resourceId017 = 6;

    /**
     * Blank lines group the fields only visually; grouping has no effect on values or access.
     */
    public static int resourceId018 = 0x1C;
    public static int resourceId019 = 0x04;
    public static int resourceId020 = 0x39;
    public static int resourceId021 = 1;
    public static int resourceId022 = 0x58;

    public static int resourceId023 = 1;
    public static int resourceId024 = 0x0C;
    public static int resourceId025 = 1;
    public static int resourceId026 = 0x67;
    public static int resourceId027 = 4;

    public static int resourceId028 = 0x15;
    public static int resourceId029 = 0x4C;
    public static int resourceId030 = 0x40;

    public static int resourceId031 = 0x37;
    public static int resourceId032 = 3;
    public static int resourceId033 = 7;
    /**
     * resourceId060 sits between 033 and 035, and resourceId034 is declared much further down. The
     * number suffixes do not follow declaration order, so find a field by name rather than by
     * position. Static initializers run top to bottom, but every initializer here is a literal, so
     * that order changes no value.
     */
    public static int resourceId060 = 0x3C;

    public static int resourceId035 = 0x46;

    public static int resourceId036 = 0x2B;
    public static int resourceId037 = 5;
    public static int resourceId038 = 0x13;
    public static int resourceId039 = 94;
    public static int resourceId040 = 0x0D;
    public static int resourceId041 = 0x49;
    public static int resourceId042 = 0x2D;
    public static int resourceId043 = 0x1C;
    public static int resourceId044 = 3;
    public static int resourceId045 = 4;
    public static int resourceId046 = 0x19;
    /**
     * This field shares the value 0x19 with resourceId046 just above and with resourceId234. Equal
     * values across fields are common in this class, so a value alone does not identify its field.
     */
    public static int resourceId047 = 0x19;
    public static int resourceId048 = 0x30;
    public static int resourceId049 = 0x25;
    public static int resourceId050 = 0x12;
    public static int resourceId051 = 0x16;
    /**
     * resourceId224 holds 0x16, the same value as resourceId051 directly above and resourceId184,
     * even though its suffix places it far from both.
     */
    public static int resourceId224 = 0x16;
    public static int resourceId052 = 0x36;
    public static int resourceId053 = 0x34;
    public static int resourceId054 = 9;
    public static int resourceId055 = 0x58;
    public static int resourceId056 = 0x52;
    public static int resourceId057 = 0x3d;
    public static int resourceId058 = 0x34;
    public static int resourceId059 = 0x55;
    public static int resourceId061 = 0x4F;
    public static int resourceId062 = 0x21;
    public static int resourceId063 = 0x31;
    public static int resourceId064 = 0x37;
    public static int resourceId065 = 1;
    public static int resourceId066 = 0x18;
    public static int resourceId067 = 0x24;
    public static int resourceId068 = 0x2A;
    public static int resourceId069 = 0x0A;
    public static int resourceId070 = 8;
    public static int resourceId071 = 0x3A;
    public static int resourceId072 = 0x3A;
    public static int resourceId073 = 4;

    public static int resourceId074 = 97;

    public static int resourceId075 = 2;
    public static int resourceId076 = 0x55;
    public static int resourceId077 = 0x22;
    public static int resourceId078 = 0x1F;
    public static int resourceId079 = 100;
    public static int resourceId080 = 0;
    public static int resourceId081 = 0x43;
    public static int resourceId082 = 0x28;
    public static int resourceId083 = 0x1B;
    /**
     * 0x6B is 107. Only the 0x6C (108) in resourceId249 is larger, and that is the largest single
     * int in the class. No scalar field goes above 108 or below 0.
     */
    public static int resourceId084 = 0x6B;
    public static int resourceId085 = 0x43;
    public static int resourceId086 = 0x4F;
    public static int resourceId087 = 0x3d;
    public static int resourceId088 = 0x13;
    public static int resourceId089 = 0x36;
    public static int resourceId090 = 0x18;
    public static int resourceId091 = 0x4B;
    public static int resourceId092 = 0x12;
    public static int resourceId093 = 0;
    public static int resourceId094 = 3;

    public static int resourceId095 = 0x3b;
    public static int resourceId096 = 0x21;
    public static int resourceId097 = 8;
    public static int resourceId098 = 0x4E;
    public static int resourceId099 = 0x38;
    public static int resourceId100 = 0x51;
    public static int resourceId101 = 0x26;
    public static int resourceId102 = 0x14;
    public static int resourceId103 = 0;
    public static int resourceId104 = 5;
    public static int resourceId105 = 0x5a;
    public static int resourceId106 = 0x63;
    public static int resourceId107 = 0x1b;
    public static int resourceId108 = 6;
    /**
     * 11 in decimal equals 0x0B, the literal used for resourceId179, so these two fields hold the
     * same int.
     */
    public static int resourceId109 = 11;
    public static int resourceId110 = 0x42;
    public static int resourceId111 = 0x3c;
    public static int resourceId112 = 0x2f;
    public static int resourceId113 = 0x39;
    public static int resourceId114 = 0x3f;
    public static int resourceId115 = 0x29;
    public static int resourceId116 = 0;
    public static int resourceId117 = 0x30;
    public static int resourceId118 = 0x12;
    public static int resourceId119 = 0;
    public static int resourceId120 = 9;
    public static int resourceId121 = 0x21;
    public static int resourceId122 = 0x1E;
    public static int resourceId123 = 0x17;
    public static int resourceId124 = 0x15;
    public static int resourceId125 = 0x42;

    public static int resourceId126 = 0x6a;
    public static int resourceId127 = 0x32;
    public static int resourceId128 = 0x3c;

    public static int resourceId129 = 8;
    public static int resourceId130 = 4;
    public static int resourceId131 = 0x2d;
    public static int resourceId132 = 0x45;
    public static int resourceId133 = 0x36;

    public static int resourceId134 = 0x24;
    public static int resourceId135 = 0x1B;

    public static int resourceId136 = 0x66;
    public static int resourceId137 = 5;
    public static int resourceId138 = 0x57;
    public static int resourceId139 = 0x39;
    public static int resourceId140 = 0x04;
    public static int resourceId141 = 0x54;
    public static int resourceId142 = 0x0E;
    public static int resourceId143 = 1;

    public static int resourceId144 = 0x2A;
    public static int resourceId145 = 0x11;
    public static int resourceId146 = 0x18;
    public static int resourceId147 = 0x48;
    public static int resourceId148 = 0x0F;

    public static int resourceId149 = 3;

    public static int resourceId150 = 0x1A;
    public static int resourceId151 = 0x54;
    public static int resourceId152 = 1;
    public static int resourceId153 = 0x4E;
    public static int resourceId154 = 0x57;

    public static int resourceId155 = 3;

    public static int resourceId156 = 0x5D;
    public static int resourceId157 = 0x1E;
    public static int resourceId158 = 0x23;
    public static int resourceId159 = 0x4B;
    public static int resourceId160 = 0x15;
    public static int resourceId161 = 0x27;
    public static int resourceId162 = 7;

    public static int resourceId163 = 0x45;
    public static int resourceId164 = 0x48;
    public static int resourceId165 = 0x60;
    public static int resourceId166 = 0;
    public static int resourceId167 = 0x3e;

    public static int resourceId168 = 0x33;
    public static int resourceId169 = 0x2c;
    public static int resourceId170 = 0x0C;
    public static int resourceId171 = 0x3f;
    public static int resourceId172 = 2;
    public static int resourceId173 = 2;

    public static int resourceId174 = 3;
    public static int resourceId175 = 6;
    public static int resourceId176 = 10;

    public static int resourceId177 = 0x51;

    public static int resourceId178 = 0x1D;
    public static int resourceId179 = 0x0B;
    public static int resourceId180 = 0x38;
    public static int resourceId181 = 5;

    public static int resourceId182 = 0x3b;
    public static int resourceId183 = 0x1C;
    public static int resourceId184 = 0x16;
    public static int resourceId185 = 6;
    public static int resourceId186 = 0x56;
    public static int resourceId187 = 0x23;
    public static int resourceId188 = 0x53;
    public static int resourceId189 = 0x47;
    public static int resourceId190 = 0x0E;
    public static int resourceId191 = 4;
    public static int resourceId192 = 0x10;

    public static int resourceId193 = 0x4D;
    public static int resourceId194 = 0x32;
    public static int resourceId195 = 0x25;

    public static int resourceId196 = 0x2B;
    /**
     * 0x2E is 46, the same int that resourceId001 spells in decimal.
     */
    public static int resourceId197 = 0x2E;
    public static int resourceId198 = 1;
    public static int resourceId199 = 0x3E;
    public static int resourceId200 = 0x28;
    public static int resourceId201 = 0x1D;
    public static int resourceId202 = 0x59;
    public static int resourceId203 = 0x59;

    public static int resourceId204 = 0x53;
    public static int resourceId205 = 0x38;
    public static int resourceId206 = 0x17;
    public static int resourceId207 = 0x3A;

    public static int resourceId208 = 0x4A;
    public static int resourceId209 = 1;
    public static int resourceId210 = 0x41;
    public static int resourceId211 = 0x13;
    public static int resourceId212 = 0x50;

    public static int resourceId213 = 0x29;
    public static int resourceId214 = 0x56;
    public static int resourceId215 = 2;
    public static int resourceId216 = 0x1A;

    public static int resourceId217 = 0x65;
    public static int resourceId218 = 0x31;
    public static int resourceId219 = 0x20;

    public static int resourceId220 = 0x68;
    public static int resourceId221 = 2;
    public static int resourceId222 = 0x4d;
    public static int resourceId223 = 5;
    /**
     * resourceId240 is declared between 223 and 225, away from its number neighbours. As with the
     * other out-of-order names, its position has no effect, because each field has its own literal
     * initializer.
     */
    public static int resourceId240 = 0x62;
    public static int resourceId225 = 8;
    public static int resourceId226 = 2;
    public static int resourceId227 = 0x26;
    public static int resourceId228 = 0x5c;
    public static int resourceId229 = 0x35;
    public static int resourceId230 = 0x2C;
    public static int resourceId231 = 0x17;
    public static int resourceId232 = 0x0D;
    public static int resourceId233 = 0x14;
    public static int resourceId234 = 0x19;

    /**
     * resourceId034 appears here, far from 033 and 035, so a search that follows suffix order will
     * not find it near them.
     */
    public static int resourceId034 = 0x50;

    public static int resourceId235 = 0x3B;
    public static int resourceId236 = 0x44;

    public static int resourceId237 = 0x37;

    public static int resourceId238 = 0x47;
    /**
     * resourceId259 holds 0 and is declared right after 238, again out of suffix order.
     */
    public static int resourceId259 = 0;
    public static int resourceId241 = 0x22;
    public static int resourceId242 = 5;
    public static int resourceId243 = 0x14;
    public static int resourceId244 = 7;
    public static int resourceId245 = 0x1D;
    public static int resourceId246 = 10;
    public static int resourceId247 = 0x1A;
    public static int resourceId248 = 9;
    public static int resourceId249 = 0x6C;
    public static int resourceId250 = 0x41;
    public static int resourceId251 = 0x2F;
    public static int resourceId252 = 4;
    public static int resourceId253 = 0x3D;

    public static int resourceId254 = 3;
    public static int resourceId255 = 0x44;

    public static int resourceId256 = 0x5F;
    public static int resourceId257 = 0x11;
    public static int resourceId258 = 7;
    /**
     * resourceId269 here and resourceId268 a few lines below are declared among the 250s and 260s,
     * so the last scalar declared in the file is not the one with the highest suffix.
     */
    public static int resourceId269 = 0x20;

    public static int resourceId260 = 2;
    public static int resourceId261 = 0x10;
    public static int resourceId268 = 0x35;
    public static int resourceId263 = 0x4A;
    public static int resourceId264 = 3;
    public static int resourceId265 = 8;
    public static int resourceId266 = 0x3E;

    /**
     * This is the last scalar field and it holds 0 like several earlier ones. The array fields
     * that follow are each a separate int[] object, allocated once during class initialization.
     */
    public static int resourceId267 = 0;
    /**
     * Each array is one shared, mutable object. The field is not final, so code can point it at a
     * different array, and any element write is seen by every holder of the reference. In this
     * array, as in every array in the class, elements are in ascending numeric order, so where an
     * array mixes both bands the lower-band values come first. Adding an element anywhere but the
     * end shifts the index of every element after it.
     */
    public static int[] styleableIds01 = {
            2130968651, 2130968659, 2130968660, 2130968877, 2130968878, 2130968879,
            2130968880, 2130968881, 2130968882, 2130968923, 2130968942, 2130968943, 2130968975, 2130969096, 2130969104,
            2130969110, 2130969111, 2130969115, 2130969126, 2130969150, 2130969268, 2130969414, 2130969465, 2130969477,
            2130969478, 2130969598, 2130969602, 2130969725, 2130969739};
    /**
     * This array has a single element, so its only valid index is 0; index 1 or higher throws
     * ArrayIndexOutOfBoundsException. Its value is also the first element of styleableIds36.
     */
    public static int[] styleableIds02 = {16842931};
    public static int[] styleableIds03 = {16843071};
    /**
     * This array shares 2130968651, 2130968659, 2130969096, 2130969602 and 2130969739 with
     * styleableIds01 and adds 2130968795, so shared values sit at different positions. For
     * example, 2130969602 is at index 4 here and at index 26 in styleableIds01.
     */
    public static int[] styleableIds04 = {2130968651, 2130968659, 2130968795, 2130969096, 2130969602, 2130969739};
    public static int[] styleableIds05 = {2130969002, 2130969133};
    public static int[] styleableIds06 = {16842994, 2130968727, 2130968730, 2130969257, 2130969258, 2130969410,
            2130969547, 2130969555};
    /**
     * It has the same six values in the same order as styleableIds56, but the two are distinct
     * array objects, so writing an element of one does not change the other.
     */
    public static int[] styleableIds07 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static int[] styleableIds08 = {16842960, 16843161};
    public static int[] styleableIds09 = {16843161, 16843849, 16843850, 16843851};
    public static int[] styleableIds10 = {16843033, 2130969568, 2130969722, 2130969723};
    public static int[] styleableIds11 = {16843074, 2130969716, 2130969717, 2130969718};
    public static int[] styleableIds12 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static int[] styleableIds13 = {
            16842804, 2130968639, 2130968640, 2130968641, 2130968642, 2130968643,
            2130968955, 2130968956, 2130968957, 2130968958, 2130968960, 2130968961, 2130968962, 2130968963, 2130968979,
            2130969038, 2130969074, 2130969084, 2130969178, 2130969250, 2130969645, 2130969694};
    /**
     * Only the first two values here are in the lower band; every other element is in the upper
     * band. Index 2 therefore holds 2130968576, the smallest upper-band value in the class.
     */
    public static int[] styleableIds14 = {
            16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580,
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
    public static int[] styleableIds15 = {2130968622};
    public static int[] styleableIds16 = {16843173, 16843551, 16844359, 2130968623, 2130969173};
    public static int[] styleableIds17 = {16843015, 2130968724, 2130968733, 2130968734};
    /**
     * styleableIds18, styleableIds39 and styleableIds21 overlap heavily. Each holds the run
     * 2130969054 to 2130969072 with 2130969067 absent. They differ elsewhere, so the same value
     * sits at different indexes, and an index that is right for one of these arrays cannot be
     * reused for another.
     */
    public static int[] styleableIds18 = {
            16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001,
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
     * This array is named styleableIds39 but is declared in the slot between 18 and 20, while
     * styleableIds19 is declared later, after 50. The suffix says nothing about position in the
     * file.
     */
    public static int[] styleableIds39 = {
            16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039,
            16843040, 16843071, 16843072, 16843699, 16843700, 16843840, 2130968681, 2130968682, 2130968683, 2130968745,
            2130968870, 2130968873, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969059, 2130969060,
            2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969068, 2130969069, 2130969070,
            2130969071, 2130969072, 2130969181, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194,
            2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203,
            2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212,
            2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221,
            2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230,
            2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969242};
    public static int[] styleableIds20 = {2130968875, 2130969462};
    /**
     * This array is close to styleableIds18 but adds 16843189, 16843190 and 2130968938 and drops
     * 2130969784, which shifts indexes. 16843551 is at index 13 in styleableIds18 but at index 15
     * here.
     */
    public static int[] styleableIds21 = {
            16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001,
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
    public static int[] styleableIds22 = {2130968635, 2130968917, 2130968918, 2130968919, 2130968920, 2130968921,
            2130968922, 2130968924, 2130968925};
    public static int[] styleableIds23 = {2130968633, 2130968634, 2130968680, 2130968807, 2130968959, 2130969090,
            2130969564, 2130969697};
    public static int[] styleableIds24 = {2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080,
            2130969081, 2130969082};
    public static int[] styleableIds25 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969073, 2130969083,
            2130969084, 2130969085, 2130969775};
    public static int[] styleableIds26 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
            16844048, 16844049, 16844050, 16844051};
    public static int[] styleableIds27 = {16843173, 16844052};
    public static int[] styleableIds28 = {2130968625, 2130968718, 2130968891, 2130968912, 2130969430, 2130969497,
            2130969503, 2130969513, 2130969786};
    /**
     * styleableIds29 holds the lower-band run 16843551 to 16843560 in full, whereas styleableIds30
     * and styleableIds32 skip 16843552 and 16843553.
     */
    public static int[] styleableIds29 = {
            16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558,
            16843559, 16843560, 16843770, 16843840, 2130968916, 2130969089, 2130969404, 2130969406, 2130969768,
            2130969770};
    public static int[] styleableIds30 = {
            16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130968916, 2130969089, 2130969404, 2130969406, 2130969768, 2130969770, 2130969788,
            2130969789, 2130969790, 2130969791};
    public static int[] styleableIds31 = {2130968916, 2130968954, 2130969089, 2130969170, 2130969406, 2130969449,
            2130969451, 2130969452, 2130969453, 2130969454, 2130969558, 2130969768};
    /**
     * This array matches styleableIds30 in its first sixteen elements and differs only in the last
     * four: 2130969787 to 2130969790 here against 2130969788 to 2130969791 there. Index 16
     * therefore holds different values in the two arrays.
     */
    public static int[] styleableIds32 = {
            16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130968916, 2130969089, 2130969404, 2130969406, 2130969768, 2130969770, 2130969787,
            2130969788, 2130969789, 2130969790};
    public static int[] styleableIds33 = {2130969089, 2130969406, 2130969407, 2130969408, 2130969423, 2130969425,
            2130969426, 2130969772, 2130969773, 2130969774};
    public static int[] styleableIds34 = {
            16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701,
            16843702, 2130968681, 2130968682, 2130968683, 2130968745, 2130968873, 2130969189, 2130969190, 2130969191,
            2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200,
            2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209,
            2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218,
            2130969219, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228,
            2130969229, 2130969230, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238,
            2130969239, 2130969351, 2130969356, 2130969361, 2130969365};
    public static int[] styleableIds35 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968943, 2130968948,
            2130969357, 2130969542};
    public static int[] styleableIds36 = {16842931, 16842996, 16842997, 16843137};
    public static int[] styleableIds37 = {16843436, 16843437};
    public static int[] styleableIds38 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    /**
     * styleableIds51 is declared here, between 38 and 40, and it overlaps styleableIds38.
     * 16842766, 16842960 and 16843156 appear in both, at indexes 1, 2 and 4 here against 0, 1 and
     * 2 there.
     */
    public static int[] styleableIds51 = {
            16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233,
            16843234, 16843235, 16843236, 16843237, 16843375, 2130968589, 2130968609, 2130968611, 2130968624,
            2130968876, 2130969121, 2130969122, 2130969421, 2130969540, 2130969748};
    public static int[] styleableIds40 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057,
            2130969471, 2130969592};
    public static int[] styleableIds41 = {2130969366, 2130969367, 2130969368, 2130969369, 2130969370, 2130969371};
    public static int[] styleableIds42 = {2130968628, 2130968954, 2130969403, 2130969405, 2130969449, 2130969768};
    public static int[] styleableIds43 = {2130969424, 2130969427};
    public static int[] styleableIds44 = {2130968631, 2130968913, 2130969181, 2130969372, 2130969404, 2130969545};
    public static int[] styleableIds45 = {2130968931, 2130969182};
    public static int[] styleableIds46 = {2130969642, 2130969643, 2130969644};
    public static int[] styleableIds47 = {2130968783, 2130969641};
    public static int[] styleableIds48 = {2130968951, 2130968952, 2130968953, 2130969249, 2130969347, 2130969355,
            2130969409, 2130969417, 2130969428, 2130969750, 2130969751, 2130969752};
    public static int[] styleableIds49 = {16843126, 16843465, 2130969429};
    public static int[] styleableIds50 = {2130969578};
    /**
     * styleableIds19 is declared here, after 50, out of suffix order.
     */
    public static int[] styleableIds19 = {16842972, 16843551, 2130969220, 2130969404, 2130969784};
    public static int[] styleableIds52 = {2130969432, 2130969439};
    public static int[] styleableIds53 = {
            16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364,
            2130968626, 2130968627, 2130968638, 2130968650, 2130968661, 2130968788, 2130968868, 2130968933, 2130969092,
            2130969095, 2130969103, 2130969123, 2130969180, 2130969479, 2130969480, 2130969517, 2130969518, 2130969519,
            2130969597, 2130969606, 2130969777, 2130969785
    };
    /**
     * The last element, 2130969465, also appears in styleableIds01 and styleableIds61, which is
     * another case of one value shared across arrays.
     */
    public static int[] styleableIds54 = {16842930, 16843126, 16843131, 16843362, 2130969465};
    public static int[] styleableIds55 = {16842960, 2130968874};
    public static int[] styleableIds56 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static int[] styleableIds57 = {16843161};
    public static int[] styleableIds58 = {2130968935};
    public static int[] styleableIds59 = {
            16843044, 16843045, 16843074, 2130969546, 2130969567, 2130969608, 2130969609,
            2130969611, 2130969708, 2130969709, 2130969710, 2130969753, 2130969765, 2130969766
    };
    /**
     * This array starts with twelve lower-band values and ends with four upper-band values:
     * 2130969074, 2130969084, 2130969645 and 2130969694. All four also appear in styleableIds13.
     */
    public static int[] styleableIds60 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106,
            16843107, 16843108, 16843692, 16844165, 2130969074, 2130969084, 2130969645, 2130969694};
    public static int[] styleableIds61 = {
            16842927, 16843072, 2130968725, 2130968796, 2130968797, 2130968877, 2130968878,
            2130968879, 2130968880, 2130968881, 2130968882, 2130969268, 2130969270, 2130969349, 2130969358, 2130969411,
            2130969412, 2130969465, 2130969598, 2130969600, 2130969601, 2130969725, 2130969729, 2130969730, 2130969731,
            2130969732, 2130969733, 2130969734, 2130969736, 2130969737
    };
    /**
     * This array holds the lower-band run 16843552 to 16843560 plus 16843770 and 16843840. That is
     * the lower-band part of styleableIds29 without its first value, 16843551, so index 0 here is
     * 16843552.
     */
    public static int[] styleableIds62 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840};
    public static int[] styleableIds63 = {16842960, 2130968644, 2130968871, 2130968872, 2130968970, 2130969182,
            2130969401, 2130969449, 2130969570, 2130969767, 2130969769};
    public static int[] styleableIds64 = {2130968874, 2130969488, 2130969489, 2130969490, 2130969491};
    public static int[] styleableIds65 = {16842752, 16842970, 2130969434, 2130969437, 2130969696};
    public static int[] styleableIds66 = {16842964, 2130968661, 2130968662};
    /**
     * This is the last field of the class, with three lower-band values and valid indexes 0 to 2.
     * No static block follows, so class initialization consists only of these field assignments,
     * run in declaration order.
     */
    public static int[] styleableIds67 = {16842960, 16842994, 16842995};
}

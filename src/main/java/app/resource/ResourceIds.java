/*
 * Holds two kinds of fixed data: int constants named INDEX_n, followed by int arrays named
 * ATTRS_n. The class has no methods, so its only contract is positional. A caller pairs an index
 * constant with an array and reads array[index], and the result is right only while the array's
 * order and the constant's value still agree. Nothing in the class ties a given INDEX_n to a given
 * ATTRS_n, so that pairing lives entirely in the calling code. The arrays are built once, when the
 * class is initialized, and the same instances are then shared by every caller.
 */
package app.resource;

/**
 * Attribute resource id arrays of the app's styleables and the indexes into them.
 */
public final class ResourceIds {
    /**
     * Each INDEX_n is a compile-time constant, so javac copies its number into every class that
     * uses it. Changing a value here without recompiling those classes leaves them reading the old
     * position. The values run from 0 to 64 and repeat freely; INDEX_8 and INDEX_9, for example,
     * are both 0. Equal numbers therefore say nothing about the entry they reach, and a constant
     * has meaning only next to the array it is used on.
     */
    public final static int INDEX_1 = 17;
    public final static int INDEX_2 = 11;
    public final static int INDEX_3 = 2;
    public final static int INDEX_4 = 1;
    /**
     * A value as high as 53 only fits long arrays, because reading position 53 needs at least 54
     * entries. Used on a short array such as the six-entry ATTRS_5, it throws
     * ArrayIndexOutOfBoundsException instead of returning any default.
     */
    public final static int INDEX_5 = 53;
    public final static int INDEX_6 = 18;
    public final static int INDEX_7 = 12;
    /**
     * INDEX_8 and INDEX_9 hold the same number and can both be correct, because each can be aimed
     * at a different array. Merging constants just because their values match would break that.
     */
    public final static int INDEX_8 = 0;
    public final static int INDEX_9 = 0;
    public final static int INDEX_10 = 2;
    public final static int INDEX_11 = 54;
    public final static int INDEX_12 = 19;
    public final static int INDEX_13 = 13;
    public final static int INDEX_14 = 1;
    public final static int INDEX_15 = 1;
    public final static int INDEX_16 = 3;
    /**
     * The declaration order of the constants is not a position order. The high values climb 53, 54
     * and now 57 across INDEX_5, INDEX_11 and INDEX_17, while INDEX_18 drops back to 0.
     * Neighbouring constants must not be assumed to step by one when you insert or renumber them.
     */
    public final static int INDEX_17 = 57;
    public final static int INDEX_18 = 0;
    public final static int INDEX_19 = 20;
    public final static int INDEX_20 = 14;
    public final static int INDEX_21 = 2;
    public final static int INDEX_22 = 2;
    public final static int INDEX_23 = 4;
    public final static int INDEX_24 = 58;
    public final static int INDEX_25 = 1;
    public final static int INDEX_26 = 21;
    public final static int INDEX_27 = 15;
    public final static int INDEX_28 = 3;
    public final static int INDEX_29 = 3;
    public final static int INDEX_30 = 5;
    public final static int INDEX_31 = 59;
    public final static int INDEX_32 = 2;
    public final static int INDEX_33 = 22;
    public final static int INDEX_34 = 16;
    public final static int INDEX_35 = 4;
    public final static int INDEX_36 = 4;
    public final static int INDEX_37 = 6;
    public final static int INDEX_38 = 60;
    public final static int INDEX_39 = 3;
    public final static int INDEX_40 = 23;
    public final static int INDEX_41 = 17;
    public final static int INDEX_42 = 5;
    public final static int INDEX_43 = 5;
    public final static int INDEX_44 = 7;
    public final static int INDEX_45 = 61;
    public final static int INDEX_46 = 4;
    public final static int INDEX_47 = 24;
    public final static int INDEX_48 = 18;
    public final static int INDEX_49 = 6;
    public final static int INDEX_50 = 6;
    public final static int INDEX_51 = 8;
    public final static int INDEX_52 = 62;
    public final static int INDEX_53 = 5;
    public final static int INDEX_54 = 25;
    public final static int INDEX_55 = 19;
    public final static int INDEX_56 = 7;
    public final static int INDEX_57 = 7;
    public final static int INDEX_58 = 0;
    public final static int INDEX_59 = 9;
    public final static int INDEX_60 = 63;
    public final static int INDEX_61 = 6;
    public final static int INDEX_62 = 26;
    public final static int INDEX_63 = 8;
    public final static int INDEX_64 = 8;
    public final static int INDEX_65 = 1;
    public final static int INDEX_66 = 10;
    /**
     * 64 is the largest value in the block, and reading it needs at least 65 entries. The arrays
     * long enough are ATTRS_18 (127 entries), ATTRS_35 (109), ATTRS_36 (90), ATTRS_38 (111),
     * ATTRS_60 (69) and ATTRS_120 (65). In ATTRS_120, position 64 is the very last entry, so
     * dropping any single element from that array would push this index past its end.
     */
    public final static int INDEX_67 = 64;
    /**
     * After the peak of 64, a second climbing run starts at 27 here. It goes on with 28 at
     * INDEX_74 and 29 at INDEX_80, and ends at 52 with INDEX_335. The low values between those
     * steps keep cycling back to 0.
     */
    public final static int INDEX_68 = 27;
    public final static int INDEX_69 = 0;
    public final static int INDEX_70 = 9;
    public final static int INDEX_71 = 9;
    public final static int INDEX_72 = 2;
    public final static int INDEX_73 = 11;
    public final static int INDEX_74 = 28;
    public final static int INDEX_75 = 1;
    public final static int INDEX_76 = 10;
    public final static int INDEX_77 = 3;
    public final static int INDEX_78 = 12;
    public final static int INDEX_79 = 0;
    public final static int INDEX_80 = 29;
    public final static int INDEX_81 = 0;
    public final static int INDEX_82 = 4;
    public final static int INDEX_83 = 13;
    public final static int INDEX_84 = 1;
    public final static int INDEX_85 = 0;
    public final static int INDEX_86 = 30;
    public final static int INDEX_87 = 1;
    public final static int INDEX_88 = 5;
    public final static int INDEX_89 = 14;
    public final static int INDEX_90 = 2;
    public final static int INDEX_91 = 31;
    public final static int INDEX_92 = 2;
    public final static int INDEX_93 = 6;
    public final static int INDEX_94 = 15;
    public final static int INDEX_95 = 0;
    public final static int INDEX_96 = 32;
    public final static int INDEX_97 = 3;
    public final static int INDEX_98 = 7;
    public final static int INDEX_99 = 16;
    public final static int INDEX_100 = 1;
    public final static int INDEX_101 = 33;
    public final static int INDEX_102 = 4;
    public final static int INDEX_103 = 8;
    public final static int INDEX_104 = 17;
    public final static int INDEX_105 = 2;
    public final static int INDEX_106 = 34;
    public final static int INDEX_107 = 5;
    public final static int INDEX_108 = 9;
    public final static int INDEX_109 = 18;
    public final static int INDEX_110 = 3;
    public final static int INDEX_111 = 35;
    public final static int INDEX_112 = 0;
    public final static int INDEX_113 = 6;
    public final static int INDEX_114 = 10;
    public final static int INDEX_115 = 19;
    public final static int INDEX_116 = 4;
    public final static int INDEX_117 = 36;
    public final static int INDEX_118 = 10;
    public final static int INDEX_119 = 11;
    public final static int INDEX_120 = 20;
    public final static int INDEX_121 = 5;
    public final static int INDEX_122 = 37;
    public final static int INDEX_123 = 0;
    public final static int INDEX_124 = 11;
    public final static int INDEX_125 = 0;
    public final static int INDEX_126 = 12;
    public final static int INDEX_127 = 21;
    public final static int INDEX_128 = 6;
    /**
     * 39 needs an array of at least 40 entries. Of the arrays below, ATTRS_26 (42 entries) and the
     * six long arrays listed at INDEX_67 are large enough; ATTRS_1 (29 entries) is not.
     */
    public final static int INDEX_129 = 39;
    public final static int INDEX_130 = 1;
    public final static int INDEX_131 = 13;
    public final static int INDEX_132 = 22;
    public final static int INDEX_133 = 7;
    public final static int INDEX_134 = 40;
    public final static int INDEX_135 = 2;
    public final static int INDEX_136 = 0;
    public final static int INDEX_137 = 14;
    public final static int INDEX_138 = 23;
    public final static int INDEX_139 = 8;
    public final static int INDEX_140 = 41;
    public final static int INDEX_141 = 3;
    public final static int INDEX_142 = 1;
    public final static int INDEX_143 = 15;
    public final static int INDEX_144 = 24;
    public final static int INDEX_145 = 9;
    public final static int INDEX_146 = 0;
    public final static int INDEX_147 = 4;
    public final static int INDEX_148 = 16;
    public final static int INDEX_149 = 25;
    public final static int INDEX_150 = 10;
    public final static int INDEX_151 = 0;
    public final static int INDEX_152 = 1;
    public final static int INDEX_153 = 5;
    public final static int INDEX_154 = 0;
    public final static int INDEX_155 = 17;
    public final static int INDEX_156 = 26;
    public final static int INDEX_157 = 11;
    public final static int INDEX_158 = 1;
    public final static int INDEX_159 = 6;
    public final static int INDEX_160 = 1;
    public final static int INDEX_161 = 0;
    public final static int INDEX_162 = 18;
    public final static int INDEX_163 = 27;
    public final static int INDEX_164 = 12;
    public final static int INDEX_165 = 2;
    public final static int INDEX_166 = 0;
    public final static int INDEX_167 = 7;
    public final static int INDEX_168 = 19;
    public final static int INDEX_169 = 28;
    public final static int INDEX_170 = 13;
    public final static int INDEX_171 = 3;
    public final static int INDEX_172 = 1;
    public final static int INDEX_173 = 8;
    public final static int INDEX_174 = 0;
    public final static int INDEX_175 = 20;
    public final static int INDEX_176 = 29;
    public final static int INDEX_177 = 14;
    public final static int INDEX_178 = 4;
    public final static int INDEX_179 = 2;
    public final static int INDEX_180 = 9;
    public final static int INDEX_181 = 1;
    public final static int INDEX_182 = 0;
    public final static int INDEX_183 = 21;
    public final static int INDEX_184 = 30;
    public final static int INDEX_185 = 15;
    public final static int INDEX_186 = 5;
    public final static int INDEX_187 = 3;
    public final static int INDEX_188 = 10;
    public final static int INDEX_189 = 1;
    public final static int INDEX_190 = 22;
    public final static int INDEX_191 = 31;
    public final static int INDEX_192 = 16;
    public final static int INDEX_193 = 6;
    public final static int INDEX_194 = 4;
    public final static int INDEX_195 = 11;
    public final static int INDEX_196 = 0;
    public final static int INDEX_197 = 2;
    public final static int INDEX_198 = 23;
    public final static int INDEX_199 = 32;
    public final static int INDEX_200 = 5;
    public final static int INDEX_201 = 12;
    public final static int INDEX_202 = 1;
    public final static int INDEX_203 = 3;
    public final static int INDEX_204 = 24;
    public final static int INDEX_205 = 33;
    public final static int INDEX_206 = 6;
    public final static int INDEX_207 = 13;
    public final static int INDEX_208 = 2;
    public final static int INDEX_209 = 4;
    public final static int INDEX_210 = 25;
    public final static int INDEX_211 = 34;
    public final static int INDEX_212 = 3;
    public final static int INDEX_213 = 0;
    public final static int INDEX_214 = 7;
    public final static int INDEX_215 = 14;
    public final static int INDEX_216 = 5;
    public final static int INDEX_217 = 35;
    public final static int INDEX_218 = 1;
    public final static int INDEX_219 = 8;
    public final static int INDEX_220 = 15;
    public final static int INDEX_221 = 0;
    public final static int INDEX_222 = 6;
    public final static int INDEX_223 = 0;
    public final static int INDEX_224 = 36;
    public final static int INDEX_225 = 0;
    public final static int INDEX_226 = 9;
    public final static int INDEX_227 = 16;
    public final static int INDEX_228 = 1;
    public final static int INDEX_229 = 7;
    public final static int INDEX_230 = 1;
    public final static int INDEX_231 = 37;
    public final static int INDEX_232 = 0;
    public final static int INDEX_233 = 1;
    public final static int INDEX_234 = 0;
    public final static int INDEX_235 = 10;
    public final static int INDEX_236 = 19;
    public final static int INDEX_237 = 2;
    public final static int INDEX_238 = 8;
    public final static int INDEX_239 = 2;
    public final static int INDEX_240 = 38;
    public final static int INDEX_241 = 1;
    public final static int INDEX_242 = 3;
    public final static int INDEX_243 = 1;
    public final static int INDEX_244 = 11;
    public final static int INDEX_245 = 20;
    public final static int INDEX_246 = 9;
    public final static int INDEX_247 = 3;
    public final static int INDEX_248 = 39;
    public final static int INDEX_249 = 2;
    public final static int INDEX_250 = 4;
    public final static int INDEX_251 = 2;
    public final static int INDEX_252 = 12;
    public final static int INDEX_253 = 4;
    public final static int INDEX_254 = 40;
    public final static int INDEX_255 = 3;
    public final static int INDEX_256 = 5;
    public final static int INDEX_257 = 15;
    public final static int INDEX_258 = 0;
    public final static int INDEX_259 = 0;
    public final static int INDEX_260 = 5;
    public final static int INDEX_261 = 41;
    public final static int INDEX_262 = 4;
    public final static int INDEX_263 = 6;
    public final static int INDEX_264 = 0;
    public final static int INDEX_265 = 16;
    public final static int INDEX_266 = 1;
    public final static int INDEX_267 = 1;
    public final static int INDEX_268 = 6;
    public final static int INDEX_269 = 42;
    public final static int INDEX_270 = 5;
    public final static int INDEX_271 = 7;
    public final static int INDEX_272 = 1;
    public final static int INDEX_273 = 2;
    public final static int INDEX_274 = 2;
    public final static int INDEX_275 = 7;
    public final static int INDEX_276 = 43;
    public final static int INDEX_277 = 6;
    public final static int INDEX_278 = 8;
    public final static int INDEX_279 = 2;
    public final static int INDEX_280 = 0;
    public final static int INDEX_281 = 0;
    public final static int INDEX_282 = 8;
    public final static int INDEX_283 = 44;
    public final static int INDEX_284 = 9;
    public final static int INDEX_285 = 9;
    public final static int INDEX_286 = 3;
    public final static int INDEX_287 = 1;
    public final static int INDEX_288 = 1;
    public final static int INDEX_289 = 9;
    public final static int INDEX_290 = 45;
    public final static int INDEX_291 = 10;
    public final static int INDEX_292 = 4;
    public final static int INDEX_293 = 3;
    public final static int INDEX_294 = 2;
    public final static int INDEX_295 = 2;
    public final static int INDEX_296 = 10;
    public final static int INDEX_297 = 46;
    public final static int INDEX_298 = 11;
    public final static int INDEX_299 = 5;
    public final static int INDEX_300 = 5;
    public final static int INDEX_301 = 3;
    public final static int INDEX_302 = 3;
    public final static int INDEX_303 = 12;
    public final static int INDEX_304 = 47;
    public final static int INDEX_305 = 0;
    public final static int INDEX_306 = 12;
    public final static int INDEX_307 = 6;
    public final static int INDEX_308 = 4;
    public final static int INDEX_309 = 4;
    public final static int INDEX_310 = 14;
    public final static int INDEX_311 = 48;
    public final static int INDEX_312 = 1;
    public final static int INDEX_313 = 13;
    public final static int INDEX_314 = 7;
    public final static int INDEX_315 = 6;
    public final static int INDEX_316 = 5;
    public final static int INDEX_317 = 49;
    public final static int INDEX_318 = 14;
    public final static int INDEX_319 = 8;
    public final static int INDEX_320 = 7;
    public final static int INDEX_321 = 6;
    public final static int INDEX_322 = 0;
    public final static int INDEX_323 = 50;
    public final static int INDEX_324 = 15;
    public final static int INDEX_325 = 9;
    public final static int INDEX_326 = 0;
    public final static int INDEX_327 = 8;
    public final static int INDEX_328 = 7;
    public final static int INDEX_329 = 51;
    public final static int INDEX_330 = 16;
    public final static int INDEX_331 = 10;
    public final static int INDEX_332 = 1;
    public final static int INDEX_333 = 9;
    public final static int INDEX_334 = 0;
    /**
     * This is the last index constant. It is 52, so it is in range only for arrays of 53 or more
     * entries, which here means the six long arrays listed at INDEX_67.
     */
    public final static int INDEX_335 = 52;

    /**
     * The final modifier fixes only the array reference; its elements stay writable. Every caller
     * shares this one instance, so a write through any of them changes what all the others read,
     * and each array must be treated as read-only. This array has 29 entries, so its valid
     * positions are 0 to 28. The values rise strictly, from 2130968645 at position 0 to 2130969604
     * at position 28.
     */
    public final static int[] ATTRS_1 = {2130968645, 2130968652, 2130968653, 2130968816, 2130968817, 2130968818, 2130968819, 2130968820,
            2130968821, 2130968861, 2130968912, 2130968913, 2130968939, 2130969038, 2130969045, 2130969053,
            2130969054, 2130969057, 2130969071, 2130969091, 2130969206, 2130969304, 2130969363, 2130969384,
            2130969385, 2130969485, 2130969489, 2130969592, 2130969604};
    /**
     * With a single entry, 0 is its only legal position. The same value, 16842931, also opens
     * ATTRS_40 and ATTRS_62. Those are separate, longer arrays, so beginning with the same value
     * does not make them interchangeable with this one.
     */
    public final static int[] ATTRS_2 = {16842931};
    /**
     * The value 16843071 is at position 0 here and in ATTRS_25, but at position 11 in ATTRS_35.
     * Where a value sits depends entirely on the array that holds it.
     */
    public final static int[] ATTRS_3 = {16843071};
    /**
     * This array has zero length. new int[0] gives a real, non-null array, so a loop over it does
     * nothing and length reads 0. Indexing it at any position, including 0, throws
     * ArrayIndexOutOfBoundsException.
     */
    public final static int[] ATTRS_4 = new int[0];
    /**
     * This array shares five of its six values with ATTRS_1 but packs them closer together.
     * 2130969038 is at position 3 here and at position 13 in ATTRS_1, so an index built for one of
     * these arrays cannot be carried over to the other.
     */
    public final static int[] ATTRS_5 = {2130968645, 2130968652, 2130968772, 2130969038, 2130969489, 2130969604};
    public final static int[] ATTRS_6 = {2130968965, 2130969077};
    /**
     * Eight entries, positions 0 to 7. The single smaller value, 16842994, comes first and the
     * larger values follow in rising order. ATTRS_26, ATTRS_35 and ATTRS_81 use the same layout.
     */
    public final static int[] ATTRS_7 = {16842994, 2130968701, 2130968702, 2130969195, 2130969196, 2130969298, 2130969443, 2130969449};
    /**
     * This holds the same six values, in the same order, as ATTRS_111, but the two are separate
     * objects. Comparing them with == gives false while Arrays.equals gives true, and a write
     * through one is not seen through the other.
     */
    public final static int[] ATTRS_8 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * 16843161 is at position 1 here, at position 0 in both ATTRS_10 and ATTRS_112, and absent
     * from most other arrays. An index that finds it in one array finds something else, or
     * nothing, in another.
     */
    public final static int[] ATTRS_9 = {16842960, 16843161};
    public final static int[] ATTRS_10 = {16843161, 16843849, 16843850, 16843851};
    public final static int[] ATTRS_11 = {16842964, 16843919, 16844096, 2130968939, 2130968966, 2130969185, 2130969186, 2130969276,
            2130969300, 2130969479, 2130969592};
    public final static int[] ATTRS_12 = {2130969473, 2130969474, 2130969476, 2130969477};
    public final static int[] ATTRS_13 = {2130969182, 2130969183};
    public final static int[] ATTRS_14 = {16843033, 2130969463, 2130969590, 2130969591};
    public final static int[] ATTRS_15 = {16843074, 2130969585, 2130969586, 2130969587};
    public final static int[] ATTRS_16 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * 21 entries, positions 0 to 20. 2130969013 is at position 15 here but at position 12 in
     * ATTRS_118. The two arrays share their last few values, yet those values sit at different
     * positions because each array has a different number of entries in front of them.
     */
    public final static int[] ATTRS_17 = {16842804, 2130968638, 2130968639, 2130968640, 2130968641, 2130968642, 2130968921, 2130968922,
            2130968923, 2130968924, 2130968926, 2130968927, 2130968928, 2130968929, 2130968991, 2130969013,
            2130969023, 2130969115, 2130969188, 2130969540, 2130969569};
    /**
     * 127 entries, valid positions 0 to 126, with two smaller values first and rising values after
     * them. Positions count entries, not values. The array jumps from 2130968589 at position 14
     * straight to 2130968591 at position 15, so a gap in the numbers never leaves a gap in the
     * positions.
     */
    public final static int[] ATTRS_18 = {16842839, 16842926, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582,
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
    public final static int[] ATTRS_19 = {2130968646, 2130968656, 2130968658, 2130969055, 2130969239, 2130969311, 2130969648};
    public final static int[] ATTRS_20 = {16843065, 2130969043, 2130969072, 2130969253, 2130969435, 2130969437, 2130969620, 2130969623,
            2130969625};
    public final static int[] ATTRS_21 = {2130968654, 2130968939, 2130968978, 2130968979, 2130968980, 2130968981, 2130968982, 2130969046,
            2130969325, 2130969327, 2130969328};
    /**
     * Single entry, so only index 0 is valid.
     */
    public final static int[] ATTRS_22 = {2130969086};
    public final static int[] ATTRS_23 = {16843039, 16843840, 2130968654, 2130968666, 2130968667, 2130968668, 2130968669, 2130968670,
            2130968672, 2130968673, 2130968674, 2130969030, 2130969325, 2130969327, 2130969328, 2130969331,
            2130969426, 2130969429};
    /**
     * Single entry, so only index 0 is valid, just as for the other one-value arrays ATTRS_22,
     * ATTRS_46, ATTRS_95 and ATTRS_129.
     */
    public final static int[] ATTRS_24 = {2130968624};
    public final static int[] ATTRS_25 = {16843071, 16843072, 2130968708, 2130968709, 2130968710, 2130968712, 2130968713, 2130968714,
            2130968822, 2130968823, 2130968825, 2130968826, 2130968828};
    /**
     * 42 entries. The seven smaller values fill positions 0 to 6, and the larger values start at
     * position 7 with 2130968721. Adding one more smaller value would shift every larger one up by
     * a place.
     */
    public final static int[] ATTRS_26 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968721, 2130968722,
            2130968725, 2130968726, 2130968728, 2130968729, 2130968730, 2130968732, 2130968733, 2130968734,
            2130968735, 2130968736, 2130968737, 2130968738, 2130968743, 2130968744, 2130968745, 2130968747,
            2130968765, 2130968766, 2130968767, 2130968768, 2130968769, 2130968770, 2130968771, 2130968953,
            2130969044, 2130969058, 2130969063, 2130969402, 2130969426, 2130969429, 2130969439, 2130969566,
            2130969570};
    public final static int[] ATTRS_27 = {2130968720, 2130968739, 2130968740, 2130968741, 2130969424, 2130969450, 2130969452};
    public final static int[] ATTRS_28 = {2130969073, 2130969075, 2130969076};
    public final static int[] ATTRS_29 = {2130968761, 2130968764};
    public final static int[] ATTRS_30 = {2130968762, 2130969231, 2130969425};
    public final static int[] ATTRS_31 = {2130968776, 2130968777, 2130968829, 2130968968, 2130968969, 2130968970, 2130968971, 2130968972,
            2130968973, 2130968974, 2130968977, 2130969025, 2130969242, 2130969407, 2130969409, 2130969480,
            2130969592, 2130969594, 2130969595, 2130969605};
    public final static int[] ATTRS_32 = {2130969125, 2130969126};
    public final static int[] ATTRS_33 = {16843173, 16843551, 2130968625};
    public final static int[] ATTRS_34 = {16843015, 2130968699, 2130968706, 2130968707};
    /**
     * 109 entries. Compared with ATTRS_38, this array lacks 16843189 and 16843190, so 16843551
     * sits at position 13 here but at position 15 there. It also lacks 2130968901, which shifts
     * the larger values once more. Most values are shared between the two arrays, yet an index
     * built for one of them reads a different entry in the other.
     */
    public final static int[] ATTRS_35 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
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
     * 90 entries. It repeats long stretches of ATTRS_35 but includes values ATTRS_35 lacks, such
     * as 16842965 at position 1. Its positions therefore line up with neither ATTRS_35 nor
     * ATTRS_38.
     */
    public final static int[] ATTRS_36 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040,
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
    public final static int[] ATTRS_37 = {2130968814, 2130969353};
    /**
     * 111 entries, ending at position 110 with 2130969631. That is two more than ATTRS_35: three
     * values are added and the trailing 2130969650 is dropped.
     */
    public final static int[] ATTRS_38 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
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
    public final static int[] ATTRS_39 = {2130969111, 2130969478};
    /**
     * Seven entries starting with the same 16842931 that makes up all of ATTRS_2. Position 0
     * agrees between the two arrays, but positions 1 to 6 exist only here.
     */
    public final static int[] ATTRS_40 = {16842931, 2130969122, 2130969123, 2130969124, 2130969169, 2130969178, 2130969179};
    public final static int[] ATTRS_41 = {2130968636, 2130968855, 2130968856, 2130968857, 2130968858, 2130968859, 2130968860, 2130968862,
            2130968863};
    public final static int[] ATTRS_42 = {2130968634, 2130968635, 2130968659, 2130968779, 2130968925, 2130969029, 2130969459, 2130969573};
    public final static int[] ATTRS_43 = {2130968775, 2130968939, 2130968975, 2130969044, 2130969439, 2130969447};
    public final static int[] ATTRS_44 = {2130968664, 2130968665};
    public final static int[] ATTRS_45 = {16842766, 2130968654, 2130968655, 2130968675, 2130968939, 2130968953, 2130968983, 2130968984,
            2130969044, 2130969056, 2130969241, 2130969383, 2130969402, 2130969426, 2130969429, 2130969439,
            2130969641};
    /**
     * Its single value, 2130968664, is also position 0 of ATTRS_44. Index 0 reads the same number
     * in both arrays, while index 1 is valid only in ATTRS_44.
     */
    public final static int[] ATTRS_46 = {2130968664};
    public final static int[] ATTRS_47 = {16842927, 16842948, 2130968890, 2130969100, 2130969119, 2130969189, 2130969662};
    public final static int[] ATTRS_48 = {2130969015, 2130969016, 2130969017, 2130969018, 2130969019, 2130969020, 2130969021};
    public final static int[] ATTRS_49 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969012, 2130969022, 2130969023, 2130969024,
            2130969636};
    public final static int[] ATTRS_50 = {16843017, 16843264, 2130969026};
    public final static int[] ATTRS_51 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
            16844049, 16844050, 16844051};
    public final static int[] ATTRS_52 = {16843173, 16844052};
    public final static int[] ATTRS_53 = {2130968627, 2130968692, 2130968830, 2130968852, 2130969323, 2130969403, 2130969404, 2130969405,
            2130969656};
    public final static int[] ATTRS_54 = {2130969325, 2130969327, 2130969328, 2130969331};
    /**
     * 18 entries. Positions 1 to 11 hold exactly the eleven values of ATTRS_124, so a value at
     * position p in ATTRS_124 is found at position p + 1 here.
     */
    public final static int[] ATTRS_55 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130968854, 2130969028, 2130969292, 2130969294, 2130969629, 2130969631};
    /**
     * 20 entries. Through position 15 this array matches ATTRS_58, then it ends with 2130969658 to
     * 2130969661 where ATTRS_58 ends with 2130969657 to 2130969660. For example, 2130969658 is at
     * position 16 here but at 17 there.
     */
    public final static int[] ATTRS_56 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968854, 2130969028, 2130969292, 2130969294, 2130969629, 2130969631, 2130969658,
            2130969659, 2130969660, 2130969661};
    public final static int[] ATTRS_57 = {2130968854, 2130968920, 2130969028, 2130969109, 2130969294, 2130969341, 2130969343, 2130969344,
            2130969345, 2130969346, 2130969453, 2130969629};
    /**
     * Same length, 20, as ATTRS_56, and identical to it up to position 15. Its positions differ
     * only in the last four entries, which is easy to miss when copying an index between the two.
     */
    public final static int[] ATTRS_58 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968854, 2130969028, 2130969292, 2130969294, 2130969629, 2130969631, 2130969657,
            2130969658, 2130969659, 2130969660};
    public final static int[] ATTRS_59 = {2130969028, 2130969294, 2130969295, 2130969296, 2130969314, 2130969316, 2130969317, 2130969633,
            2130969634, 2130969635};
    /**
     * 69 entries. Next to ATTRS_35, the run of larger values here skips 2130969158, so entries
     * from 2130969159 onward sit one place lower in this array's own run.
     */
    public final static int[] ATTRS_60 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
            2130968661, 2130968662, 2130968663, 2130968716, 2130968812, 2130969127, 2130969128, 2130969129,
            2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137,
            2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144, 2130969145,
            2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153,
            2130969154, 2130969155, 2130969156, 2130969157, 2130969159, 2130969160, 2130969161, 2130969162,
            2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969170, 2130969171,
            2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969240, 2130969244,
            2130969252, 2130969256};
    public final static int[] ATTRS_61 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968913, 2130968915, 2130969247, 2130969438};
    public final static int[] ATTRS_62 = {16842931, 16842996, 16842997, 16843137};
    public final static int[] ATTRS_63 = {2130969070, 2130969074};
    public final static int[] ATTRS_64 = {16843436, 16843437};
    public final static int[] ATTRS_65 = {2130968647, 2130968648, 2130968649, 2130968650};
    public final static int[] ATTRS_66 = {2130969208, 2130969209, 2130969210, 2130969211, 2130969212};
    public final static int[] ATTRS_67 = {16843296};
    public final static int[] ATTRS_68 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968654, 2130968655, 2130968839,
            2130968939, 2130969057, 2130969059, 2130969060, 2130969061, 2130969064, 2130969065, 2130969402,
            2130969426, 2130969429, 2130969481, 2130969482};
    public final static int[] ATTRS_69 = {2130968719, 2130969424, 2130969452};
    public final static int[] ATTRS_70 = {16843277, 2130968886, 2130968887, 2130968888, 2130968889, 2130969309, 2130969389, 2130969675,
            2130969676, 2130969677};
    public final static int[] ATTRS_71 = {16843191, 16843192, 16843193, 16843194, 2130969084, 2130969093, 2130969094, 2130969101,
            2130969102, 2130969106};
    public final static int[] ATTRS_72 = {16843237, 2130968711, 2130968721, 2130968723, 2130968724, 2130968725, 2130969402, 2130969426,
            2130969429, 2130969475, 2130969481, 2130969482};
    /**
     * This array and ATTRS_74 hold the same two values as separate objects. 2130968706 also
     * appears at position 2 of ATTRS_34, and 2130969643 alone makes up ATTRS_115.
     */
    public final static int[] ATTRS_73 = {2130968706, 2130969643};
    public final static int[] ATTRS_74 = {2130968706, 2130969643};
    public final static int[] ATTRS_75 = {2130969426, 2130969429};
    public final static int[] ATTRS_76 = {16843958, 16844159, 2130969188};
    public final static int[] ATTRS_77 = {16842804, 16844159, 2130969188};
    public final static int[] ATTRS_78 = {2130968763, 2130969110};
    public final static int[] ATTRS_79 = {2130969303, 2130969486, 2130969593};
    public final static int[] ATTRS_80 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    /**
     * 23 entries. Thirteen smaller values fill positions 0 to 12, and the larger values begin at
     * position 13 with 2130968590.
     */
    public final static int[] ATTRS_81 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968590, 2130968610, 2130968612, 2130968626, 2130968815,
            2130969064, 2130969065, 2130969313, 2130969436, 2130969611};
    public final static int[] ATTRS_82 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969382, 2130969483};
    public final static int[] ATTRS_83 = {2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275};
    public final static int[] ATTRS_84 = {2130968628, 2130968920, 2130969291, 2130969293, 2130969341, 2130969629};
    public final static int[] ATTRS_85 = {2130969315, 2130969318};
    public final static int[] ATTRS_86 = {2130968631, 2130968853, 2130969118, 2130969277, 2130969292, 2130969440};
    public final static int[] ATTRS_87 = {2130968891, 2130969120};
    public final static int[] ATTRS_88 = {2130969537, 2130969538, 2130969539};
    public final static int[] ATTRS_89 = {2130968654, 2130968939, 2130969083, 2130969088, 2130969089, 2130969092, 2130969104, 2130969105,
            2130969106, 2130969114, 2130969248};
    public final static int[] ATTRS_90 = {2130969037, 2130969249};
    public final static int[] ATTRS_91 = {16842964, 16842973, 16843039, 2130968939, 2130969037, 2130969083, 2130969085, 2130969087,
            2130969088, 2130969089, 2130969090, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097,
            2130969098, 2130969099, 2130969103, 2130969106, 2130969248, 2130969426, 2130969429};
    public final static int[] ATTRS_92 = {2130968760, 2130969535};
    public final static int[] ATTRS_93 = {2130968917, 2130968918, 2130968919, 2130969187, 2130969236, 2130969243, 2130969297, 2130969308,
            2130969319, 2130969615, 2130969616, 2130969617};
    public final static int[] ATTRS_94 = {16843126, 16843465, 2130969322};
    public final static int[] ATTRS_95 = {2130969472};
    public final static int[] ATTRS_96 = {16842972, 16843551, 2130969158, 2130969292, 2130969650};
    public final static int[] ATTRS_97 = {2130969231};
    public final static int[] ATTRS_98 = {2130969254, 2130969647};
    public final static int[] ATTRS_99 = {2130969324, 2130969330};
    public final static int[] ATTRS_100 = {16842948, 16842987, 16842993, 2130968985, 2130968986, 2130968987, 2130968988, 2130968989,
            2130969121, 2130969400, 2130969458, 2130969464};
    public final static int[] ATTRS_101 = {2130969079};
    public final static int[] ATTRS_102 = {2130968671};
    public final static int[] ATTRS_103 = {16842970, 16843039, 16843296, 16843364, 2130968765, 2130968808, 2130968893, 2130969031,
            2130969066, 2130969117, 2130969386, 2130969387, 2130969415, 2130969416, 2130969484, 2130969493,
            2130969651};
    public final static int[] ATTRS_104 = {2130968834, 2130968835, 2130968836, 2130968837, 2130968838, 2130968840, 2130968841, 2130968842,
            2130968843, 2130968844};
    public final static int[] ATTRS_105 = {2130968822, 2130968823, 2130968824, 2130968825, 2130968826, 2130968827, 2130968828, 2130969426,
            2130969429, 2130969481, 2130969482};
    public final static int[] ATTRS_106 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969035, 2130969036, 2130969112, 2130969113,
            2130969574, 2130969575, 2130969576, 2130969577, 2130969578, 2130969582, 2130969583, 2130969584,
            2130969588, 2130969620, 2130969621, 2130969622, 2130969624};
    public final static int[] ATTRS_107 = {2130969455, 2130969456, 2130969457};
    public final static int[] ATTRS_108 = {16843039, 2130968611, 2130968629, 2130968651, 2130968654, 2130968655, 2130968939, 2130969237};
    public final static int[] ATTRS_109 = {16842930, 16843126, 16843131, 16843362, 2130969363};
    public final static int[] ATTRS_110 = {16842960, 2130968813};
    /**
     * Same contents as ATTRS_8 but a distinct object, so identity checks and writes do not carry
     * over between the two.
     */
    public final static int[] ATTRS_111 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * Single entry, 16843161. That value is also position 0 of ATTRS_10 and position 1 of ATTRS_9.
     */
    public final static int[] ATTRS_112 = {16843161};
    public final static int[] ATTRS_113 = {2130968894};
    public final static int[] ATTRS_114 = {16843044, 16843045, 16843074, 2130969442, 2130969462, 2130969500, 2130969501, 2130969505,
            2130969579, 2130969580, 2130969581, 2130969619, 2130969626, 2130969627};
    public final static int[] ATTRS_115 = {2130969643};
    public final static int[] ATTRS_116 = {16842754, 16842994, 16843087};
    public final static int[] ATTRS_117 = {2130969508, 2130969509, 2130969510, 2130969511, 2130969512, 2130969513, 2130969514, 2130969515,
            2130969516, 2130969517, 2130969518, 2130969519, 2130969520, 2130969521, 2130969522, 2130969523,
            2130969524, 2130969525, 2130969526, 2130969527, 2130969528, 2130969529, 2130969530, 2130969532,
            2130969533, 2130969534};
    public final static int[] ATTRS_118 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130969013, 2130969023, 2130969540, 2130969569};
    public final static int[] ATTRS_119 = {2130969567};
    /**
     * 65 entries: five smaller values at positions 0 to 4, then 60 larger ones. Its last position
     * is 64, which is the largest index value in the constant block, so this array has no spare
     * room at its end.
     */
    public final static int[] ATTRS_120 = {16842766, 16842906, 16843039, 16843071, 16843088, 2130968681, 2130968682, 2130968683, 2130968684,
            2130968685, 2130968686, 2130968687, 2130968688, 2130968689, 2130968690, 2130968691, 2130968845,
            2130968846, 2130968847, 2130968848, 2130968849, 2130968850, 2130968945, 2130968946, 2130968947,
            2130968948, 2130968949, 2130968950, 2130968957, 2130968958, 2130968959, 2130968960, 2130968961,
            2130968962, 2130968963, 2130968967, 2130969039, 2130969040, 2130969041, 2130969042, 2130969049,
            2130969050, 2130969051, 2130969052, 2130969336, 2130969337, 2130969338, 2130969339, 2130969340,
            2130969350, 2130969351, 2130969352, 2130969379, 2130969380, 2130969381, 2130969426, 2130969429,
            2130969467, 2130969468, 2130969469, 2130969470, 2130969471, 2130969490, 2130969491, 2130969492};
    public final static int[] ATTRS_121 = {16842804, 2130968951, 2130968952};
    public final static int[] ATTRS_122 = {16842927, 16843072, 2130968700, 2130968773, 2130968774, 2130968816, 2130968817, 2130968818,
            2130968819, 2130968820, 2130968821, 2130969206, 2130969207, 2130969238, 2130969248, 2130969301,
            2130969302, 2130969363, 2130969485, 2130969487, 2130969488, 2130969592, 2130969596, 2130969597,
            2130969598, 2130969599, 2130969600, 2130969601, 2130969602, 2130969603};
    public final static int[] ATTRS_123 = {16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968654};
    /**
     * Only smaller values here, eleven of them at positions 0 to 10. The same values appear,
     * shifted by one place, in ATTRS_55.
     */
    public final static int[] ATTRS_124 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840};
    public final static int[] ATTRS_125 = {16842960, 2130968643, 2130968810, 2130968811, 2130968934, 2130969120, 2130969289, 2130969341,
            2130969465, 2130969628, 2130969630};
    public final static int[] ATTRS_126 = {2130968813, 2130969394, 2130969395, 2130969396, 2130969397};
    public final static int[] ATTRS_127 = {16842752, 16842970, 2130969326, 2130969329, 2130969571};
    public final static int[] ATTRS_128 = {16842964, 2130968654, 2130968655};
    /**
     * Its one value, 16842948, is also position 0 of ATTRS_35, ATTRS_36, ATTRS_38 and ATTRS_60.
     * Index 0 reads the same number in all five arrays, but no other index does.
     */
    public final static int[] ATTRS_129 = {16842948};
    /**
     * Three entries, valid positions 0 to 2. 16842960 at position 0 is also the first value of
     * ATTRS_9, ATTRS_110 and ATTRS_125.
     */
    public final static int[] ATTRS_130 = {16842960, 16842994, 16842995};
}

/*
 * Holds three fixed tables of integer rows as public static arrays, and loads lines of text from
 * named resources into each instance. recordTable gathers 93 rows of eight values, zoneTransitions
 * 31 rows of 22 values, and zoneRules 37 rows of varying length. Of these tables, only
 * zoneTransitions is read by a method here, through getZoneTransitions. For text, loadStrings must
 * run before getString: it fills one row of up to 112 strings per resource name, setLanguage picks
 * the row, and getString looks up a line by its position. The two getters signal failure by
 * returning null or an empty string rather than throwing.
 */
package com.sonyericsson.wc3dsb;

import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The static tables need no instance, while the loaded strings and the chosen language are
 * instance state, so each instance keeps its own text.
 */
public final class TimeZoneData {

	/**
	 * Rows hold eight values, and the last always equals the row's own index in recordTable
	 * (zoneEntry75 ends in 75). Element 0 climbs from 11 but is not strictly in order: rows 75 and
	 * 76 hold 91 then 90, and rows 84 and 85 hold 102 then 101. A search on element 0 therefore
	 * has to scan rather than bisect.
	 */
	private static int[] zoneEntry0 = { 11, 0, 0, -1, 2048, 608, 0, 0 };
	private static int[] zoneEntry1 = { 12, 1, 1, -1, 336, 336, 0, 1 };
	private static int[] zoneEntry2 = { 13, 1, 1, -1, 2400, 560, 0, 2 };
	private static int[] zoneEntry3 = { 14, 1, 1, -1, 2304, 576, 0, 3 };
	private static int[] zoneEntry4 = { 15, 1, 1, -1, 4032, 1432, 0, 4 };
	private static int[] zoneEntry5 = { 16, 1, 1, -1, 1712, 608, 0, 5 };
	/**
	 * Element 3 is -1 in most rows; this is one of nine rows (6, 14, 36, 50, 59, 63, 68, 69 and
	 * 89) where it is a number from 1 to 30 instead.
	 */
	private static int[] zoneEntry6 = { 18, 1, 1, 5, 2560, 648, 0, 6 };
	private static int[] zoneEntry7 = { 19, 1, 1, -1, 2592, 560, 0, 7 };
	private static int[] zoneEntry8 = { 20, 0, 0, -1, 3168, 856, 0, 8 };
	private static int[] zoneEntry9 = { 21, 0, 0, -1, 3344, 560, 0, 9 };
	private static int[] zoneEntry10 = { 22, 1, 1, -1, 2176, 440, 0, 10 };
	private static int[] zoneEntry11 = { 23, 0, 0, -1, 1168, 976, 0, 11 };
	private static int[] zoneEntry12 = { 24, 1, 1, -1, 1232, 544, 0, 12 };
	private static int[] zoneEntry13 = { 25, 0, 0, -1, 1376, 1408, 0, 13 };
	private static int[] zoneEntry14 = { 26, 1, 1, 2, 2384, 672, 0, 14 };
	private static int[] zoneEntry15 = { 27, 0, 0, -1, 3040, 768, 0, 15 };
	private static int[] zoneEntry16 = { 28, 1, 1, -1, 3712, 1408, 0, 16 };
	private static int[] zoneEntry17 = { 29, 0, 0, -1, 2272, 1408, 0, 17 };
	private static int[] zoneEntry18 = { 30, 0, 0, -1, 1280, 904, 0, 18 };
	private static int[] zoneEntry19 = { 31, 0, 0, -1, 1968, 632, 0, 19 };
	private static int[] zoneEntry20 = { 32, 1, 1, -1, 1040, 544, 0, 20 };
	private static int[] zoneEntry21 = { 33, 1, 1, -1, 2160, 384, 0, 21 };
	private static int[] zoneEntry22 = { 34, 0, 0, -1, 1856, 848, 0, 22 };
	private static int[] zoneEntry23 = { 35, 1, 1, -1, 928, 624, 0, 23 };
	private static int[] zoneEntry24 = { 36, 0, 0, -1, 2928, 696, 0, 24 };
	private static int[] zoneEntry25 = { 37, 1, 1, -1, 864, 592, 0, 25 };
	private static int[] zoneEntry26 = { 38, 1, 1, -1, 1088, 528, 0, 26 };
	private static int[] zoneEntry27 = { 39, 0, 0, -1, 3088, 760, 0, 27 };
	private static int[] zoneEntry28 = { 40, 1, 1, -1, 1968, 416, 0, 28 };
	private static int[] zoneEntry29 = { 41, 1, 1, -1, 752, 408, 0, 29 };
	private static int[] zoneEntry30 = { 43, 0, 0, -1, 3248, 792, 0, 30 };
	private static int[] zoneEntry31 = { 44, 0, 0, -1, 272, 784, 0, 31 };
	private static int[] zoneEntry32 = { 46, 1, 1, -1, 2304, 328, 0, 32 };
	private static int[] zoneEntry33 = { 47, 0, 0, -1, 3328, 768, 0, 33 };
	private static int[] zoneEntry34 = { 48, 1, 1, -1, 2352, 552, 0, 34 };
	private static int[] zoneEntry35 = { 49, 0, 0, -1, 3248, 1088, 0, 35 };
	/**
	 * In this row and in rows 50, 59 and 89, element 1 is 1 while element 2 is 0; every other row
	 * has those two elements equal.
	 */
	private static int[] zoneEntry36 = { 50, 1, 0, 6, 2448, 664, 0, 36 };
	private static int[] zoneEntry37 = { 51, 0, 0, -1, 2352, 1312, 0, 37 };
	/**
	 * Element 6 is 0 except in five rows: this one and rows 52, 55, 75 and 83.
	 */
	private static int[] zoneEntry38 = { 52, 0, 0, -1, 2768, 648, 16200000, 38 };
	private static int[] zoneEntry39 = { 53, 0, 0, -1, 2784, 728, 0, 39 };
	private static int[] zoneEntry40 = { 54, 0, 0, -1, 2400, 848, 0, 40 };
	private static int[] zoneEntry41 = { 55, 0, 0, -1, 2080, 944, 0, 41 };
	private static int[] zoneEntry42 = { 56, 0, 0, -1, 2864, 680, 0, 42 };
	private static int[] zoneEntry43 = { 58, 0, 0, -1, 1168, 1160, 0, 43 };
	private static int[] zoneEntry44 = { 59, 1, 1, -1, 2048, 432, 0, 44 };
	private static int[] zoneEntry45 = { 60, 1, 1, -1, 720, 640, 0, 45 };
	private static int[] zoneEntry46 = { 61, 1, 1, -1, 1984, 552, 0, 46 };
	private static int[] zoneEntry47 = { 62, 0, 0, -1, 3424, 848, 0, 47 };
	private static int[] zoneEntry48 = { 63, 0, 0, -1, 2688, 1256, 0, 48 };
	private static int[] zoneEntry49 = { 64, 0, 0, -1, 2496, 776, 0, 49 };
	private static int[] zoneEntry50 = { 65, 1, 0, 22, 928, 792, 0, 50 };
	private static int[] zoneEntry51 = { 66, 1, 1, -1, 1120, 720, 0, 51 };
	private static int[] zoneEntry52 = { 67, 1, 1, -1, 2496, 368, 10800000, 52 };
	private static int[] zoneEntry53 = { 68, 0, 0, -1, 2880, 816, 0, 53 };
	private static int[] zoneEntry54 = { 69, 1, 1, -1, 1200, 560, 0, 54 };
	private static int[] zoneEntry55 = { 70, 1, 1, -1, 2832, 408, 21600000, 55 };
	private static int[] zoneEntry56 = { 71, 0, 0, -1, 3600, 616, 0, 56 };
	private static int[] zoneEntry57 = { 72, 1, 1, -1, 1184, 504, 0, 57 };
	private static int[] zoneEntry58 = { 73, 1, 1, -1, 2064, 472, 0, 58 };
	private static int[] zoneEntry59 = { 74, 1, 0, 30, 3360, 1376, 0, 59 };
	private static int[] zoneEntry60 = { 75, 1, 1, -1, 1184, 576, 0, 60 };
	private static int[] zoneEntry61 = { 76, 0, 0, -1, 1248, 808, 0, 61 };
	private static int[] zoneEntry62 = { 77, 0, 0, -1, 1840, 288, 0, 62 };
	private static int[] zoneEntry63 = { 78, 1, 1, 1, 1552, 1272, 0, 63 };
	private static int[] zoneEntry64 = { 79, 0, 0, -1, 2576, 744, 0, 64 };
	private static int[] zoneEntry65 = { 80, 1, 1, -1, 2192, 544, 0, 65 };
	private static int[] zoneEntry66 = { 81, 0, 0, -1, 0, 1192, 0, 66 };
	private static int[] zoneEntry67 = { 82, 1, 1, -1, 672, 616, 0, 67 };
	private static int[] zoneEntry68 = { 83, 1, 1, 3, 1232, 1392, 0, 68 };
	private static int[] zoneEntry69 = { 84, 1, 1, 1, 1488, 1304, 0, 69 };
	private static int[] zoneEntry70 = { 85, 1, 1, -1, 640, 480, 0, 70 };
	private static int[] zoneEntry71 = { 86, 0, 0, -1, 3488, 592, 0, 71 };
	private static int[] zoneEntry72 = { 87, 0, 0, -1, 3424, 656, 0, 72 };
	private static int[] zoneEntry73 = { 88, 0, 0, -1, 3216, 992, 0, 73 };
	private static int[] zoneEntry74 = { 89, 0, 0, -1, 3920, 1104, 0, 74 };
	private static int[] zoneEntry75 = { 91, 1, 1, -1, 2400, 336, 10800000, 75 };
	private static int[] zoneEntry76 = { 90, 1, 1, -1, 2240, 344, 0, 76 };
	private static int[] zoneEntry77 = { 92, 1, 1, -1, 3760, 1392, 0, 77 };
	private static int[] zoneEntry78 = { 93, 0, 0, -1, 2624, 616, 0, 78 };
	private static int[] zoneEntry79 = { 94, 0, 0, -1, 3632, 592, 0, 79 };
	private static int[] zoneEntry80 = { 95, 1, 1, -1, 1136, 512, 0, 80 };
	private static int[] zoneEntry81 = { 96, 1, 1, -1, 624, 456, 0, 81 };
	private static int[] zoneEntry82 = { 97, 1, 1, -1, 1152, 592, 0, 82 };
	private static int[] zoneEntry83 = { 98, 1, 1, -1, 2656, 352, 18000000, 83 };
	private static int[] zoneEntry84 = { 102, 1, 1, -1, 2112, 448, 0, 84 };
	private static int[] zoneEntry85 = { 101, 1, 1, -1, 2112, 424, 0, 85 };
	private static int[] zoneEntry86 = { 103, 1, 1, -1, 2208, 464, 0, 86 };
	private static int[] zoneEntry87 = { 104, 1, 1, -1, 2240, 488, 0, 87 };
	private static int[] zoneEntry88 = { 105, 1, 1, -1, 2272, 424, 0, 88 };
	private static int[] zoneEntry89 = { 106, 1, 0, 6, 2448, 648, 0, 89 };
	private static int[] zoneEntry90 = { 107, 1, 1, -1, 2384, 456, 0, 90 };
	private static int[] zoneEntry91 = { 108, 0, 0, -1, 3440, 736, 0, 91 };
	private static int[] zoneEntry92 = { 109, 0, 0, -1, 3184, 976, 0, 92 };

	/**
	 * The rows must be declared above this initializer, because static fields are initialized in
	 * text order and Java rejects a forward reference by simple name. The outer array stores
	 * references to the zoneEntry arrays, so writing through recordTable changes those same
	 * arrays.
	 */
	public static int[][] recordTable = {
		zoneEntry0, zoneEntry1, zoneEntry2, zoneEntry3, 
		zoneEntry4, zoneEntry5, zoneEntry6, zoneEntry7, 
		zoneEntry8, zoneEntry9, zoneEntry10, zoneEntry11, 
		zoneEntry12, zoneEntry13, zoneEntry14, zoneEntry15, 
		zoneEntry16, zoneEntry17, zoneEntry18, zoneEntry19, 
		zoneEntry20, zoneEntry21, zoneEntry22, zoneEntry23, 
		zoneEntry24, zoneEntry25, zoneEntry26, zoneEntry27, 
		zoneEntry28, zoneEntry29, zoneEntry30, zoneEntry31, 
		zoneEntry32, zoneEntry33, zoneEntry34, zoneEntry35, 
		zoneEntry36, zoneEntry37, zoneEntry38, zoneEntry39, 
		zoneEntry40, zoneEntry41, zoneEntry42, zoneEntry43, 
		zoneEntry44, zoneEntry45, zoneEntry46, zoneEntry47, 
		zoneEntry48, zoneEntry49, zoneEntry50, zoneEntry51, 
		zoneEntry52, zoneEntry53, zoneEntry54, zoneEntry55, 
		zoneEntry56, zoneEntry57, zoneEntry58, zoneEntry59, 
		zoneEntry60, zoneEntry61, zoneEntry62, zoneEntry63, 
		zoneEntry64, zoneEntry65, zoneEntry66, zoneEntry67, 
		zoneEntry68, zoneEntry69, zoneEntry70, zoneEntry71, 
		zoneEntry72, zoneEntry73, zoneEntry74, zoneEntry75, 
		zoneEntry76, zoneEntry77, zoneEntry78, zoneEntry79, 
		zoneEntry80, zoneEntry81, zoneEntry82, zoneEntry83, 
		zoneEntry84, zoneEntry85, zoneEntry86, zoneEntry87, 
		zoneEntry88, zoneEntry89, zoneEntry90, zoneEntry91, 
		zoneEntry92
	};

	/**
	 * Number of entries in recordTable.
	 */
	public static int recordCount = recordTable.length;

	/**
	 * One value per entry of recordTable.
	 */
	public static int[] recordSlots = new int[recordCount];

	/**
	 * Each row here holds 22 values, rising from left to right apart from the -1 and 0
	 * placeholders in rows 5 and 30.
	 */
	private static int[] transitionSet0 = { 109918800, 111189240, 113063760, 114394680, 116208720, 117479160, 119353680, 120684600, 122498640, 123829560, 125643600, 126974160, 128849040, 130119120, 131994000, 133264080, 135138960, 136469520, 138283920, 139614480, 141428880, 142759440 };
	private static int[] transitionSet1 = { 109935360, 110885400, 112942080, 114030360, 116087040, 117175320, 119292480, 120320280, 122437440, 123465240, 125582400, 126671040, 128908800, 129816000, 132053760, 132960960, 135198720, 136105920, 138343680, 139250880, 141488640, 142404480 };
	private static int[] transitionSet2 = { 108328320, 109658520, 111473280, 112803480, 114618240, 115948440, 117763200, 119093400, 120908160, 122238360, 124053120, 125383320, 127258560, 128580480, 130403520, 131725440, 133548480, 134870400, 136693440, 138015360, 139838400, 141160320 };
	private static int[] transitionSet3 = { 109736640, 111066840, 112881600, 114211800, 116087040, 117356760, 119232000, 120501720, 122376960, 123707160, 125521920, 126843840, 128658240, 129988800, 131803200, 133133760, 135008640, 136278720, 138153600, 139423680, 141298560, 142629120 };
	private static int[] transitionSet4 = { 107982720, 109572120, 111144960, 112734360, 114298560, 115887960, 117452160, 119041560, 120605760, 122195160, 123768000, 125357400, 126912960, 128520000, 130066560, 131673600, 133220160, 134827200, 136382400, 137989440, 139536000, 141143040 };
	/**
	 * Only the first eight values are set, and positions 8 to 21 hold -1. Code walking this row
	 * meets -1 from position 8 on.
	 */
	private static int[] transitionSet5 = { 108078840, 109660320, 111232440, 112813920, 114386040, 115967520, 117539640, 119121120, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
	private static int[] transitionSet6 = { 108129960, 109581480, 111232080, 112882320, 114377040, 115966800, 117522000, 118990800, 120666960, 122317200, 123811920, 125401680, 127017360, 128347920, 130162320, 131492880, 133367760, 134698320, 136512720, 137843280, 139657680, 140988240 };
	private static int[] transitionSet7 = { 109676880, 111128760, 112821840, 114273720, 115966800, 117418680, 119172240, 120563640, 122317200, 123708600, 125462160, 126913680, 128849040, 130058640, 131994000, 133203600, 135138960, 136348560, 138283920, 139493520, 141428880, 142638480 };
	private static int[] transitionSet8 = { 108043560, 109918800, 111188520, 113063760, 114333480, 116208720, 117478440, 119353680, 120683880, 122498640, 123828840, 125643600, 126973800, 128848680, 130118760, 131993640, 133263720, 135138600, 136469160, 138283560, 139614120, 141428520 };
	/**
	 * Rows 9 to 12 and 14 to 20 hold identical values, and so do rows 23 to 27. They are still
	 * separate arrays, so writing into one leaves the others unchanged.
	 */
	private static int[] transitionSet9 = { 108043920, 109919160, 111188880, 113064120, 114333840, 116209080, 117478800, 119354040, 120684240, 122499000, 123829200, 125643960, 126974160, 128849040, 130119120, 131994000, 133264080, 135138960, 136469520, 138283920, 139614480, 141428880 };
	private static int[] transitionSet10 = { 108043920, 109919160, 111188880, 113064120, 114333840, 116209080, 117478800, 119354040, 120684240, 122499000, 123829200, 125643960, 126974160, 128849040, 130119120, 131994000, 133264080, 135138960, 136469520, 138283920, 139614480, 141428880 };
	private static int[] transitionSet11 = { 108043920, 109919160, 111188880, 113064120, 114333840, 116209080, 117478800, 119354040, 120684240, 122499000, 123829200, 125643960, 126974160, 128849040, 130119120, 131994000, 133264080, 135138960, 136469520, 138283920, 139614480, 141428880 };
	private static int[] transitionSet12 = { 108043920, 109919160, 111188880, 113064120, 114333840, 116209080, 117478800, 119354040, 120684240, 122499000, 123829200, 125643960, 126974160, 128849040, 130119120, 131994000, 133264080, 135138960, 136469520, 138283920, 139614480, 141428880 };
	private static int[] transitionSet13 = { 108044280, 109919520, 111189240, 113064480, 114334200, 116209440, 117479160, 119354400, 120684600, 122499360, 123829560, 125644320, 126974520, 128849400, 130119480, 131994360, 133264440, 135139320, 136469880, 138284280, 139614840, 141429240 };
	private static int[] transitionSet14 = { 108043920, 109919160, 111188880, 113064120, 114333840, 116209080, 117478800, 119354040, 120684240, 122499000, 123829200, 125643960, 126974160, 128849040, 130119120, 131994000, 133264080, 135138960, 136469520, 138283920, 139614480, 141428880 };
	private static int[] transitionSet15 = { 108043920, 109919160, 111188880, 113064120, 114333840, 116209080, 117478800, 119354040, 120684240, 122499000, 123829200, 125643960, 126974160, 128849040, 130119120, 131994000, 133264080, 135138960, 136469520, 138283920, 139614480, 141428880 };
	private static int[] transitionSet16 = { 108043920, 109919160, 111188880, 113064120, 114333840, 116209080, 117478800, 119354040, 120684240, 122499000, 123829200, 125643960, 126974160, 128849040, 130119120, 131994000, 133264080, 135138960, 136469520, 138283920, 139614480, 141428880 };
	private static int[] transitionSet17 = { 108043920, 109919160, 111188880, 113064120, 114333840, 116209080, 117478800, 119354040, 120684240, 122499000, 123829200, 125643960, 126974160, 128849040, 130119120, 131994000, 133264080, 135138960, 136469520, 138283920, 139614480, 141428880 };
	private static int[] transitionSet18 = { 108043920, 109919160, 111188880, 113064120, 114333840, 116209080, 117478800, 119354040, 120684240, 122499000, 123829200, 125643960, 126974160, 128849040, 130119120, 131994000, 133264080, 135138960, 136469520, 138283920, 139614480, 141428880 };
	private static int[] transitionSet19 = { 108043920, 109919160, 111188880, 113064120, 114333840, 116209080, 117478800, 119354040, 120684240, 122499000, 123829200, 125643960, 126974160, 128849040, 130119120, 131994000, 133264080, 135138960, 136469520, 138283920, 139614480, 141428880 };
	private static int[] transitionSet20 = { 108043920, 109919160, 111188880, 113064120, 114333840, 116209080, 117478800, 119354040, 120684240, 122499000, 123829200, 125643960, 126974160, 128849040, 130119120, 131994000, 133264080, 135138960, 136469520, 138283920, 139614480, 141428880 };
	private static int[] transitionSet21 = { 108042480, 109917360, 111187440, 113062320, 114332400, 116207280, 117477360, 119352240, 120682800, 122497200, 123827760, 125642160, 126972720, 128847600, 130117680, 131992560, 133262640, 135137520, 136468080, 138282480, 139613040, 141427440 };
	private static int[] transitionSet22 = { 108104400, 109918800, 111249360, 113063760, 114394320, 116208720, 117539280, 119353680, 120744720, 122498640, 123889680, 125643600, 127034640, 128849040, 130179600, 131994000, 133324560, 135138960, 136530000, 138283920, 139674960, 141428880 };
	private static int[] transitionSet23 = { 108104400, 109918800, 111249360, 113063760, 114394320, 116208720, 117357840, 119414160, 120502800, 122559120, 123647760, 125704080, 126853200, 128909520, 129998160, 132054480, 133143120, 135199440, 136288080, 138344400, 139433040, 141489360 };
	private static int[] transitionSet24 = { 108104400, 109918800, 111249360, 113063760, 114394320, 116208720, 117357840, 119414160, 120502800, 122559120, 123647760, 125704080, 126853200, 128909520, 129998160, 132054480, 133143120, 135199440, 136288080, 138344400, 139433040, 141489360 };
	private static int[] transitionSet25 = { 108104400, 109918800, 111249360, 113063760, 114394320, 116208720, 117357840, 119414160, 120502800, 122559120, 123647760, 125704080, 126853200, 128909520, 129998160, 132054480, 133143120, 135199440, 136288080, 138344400, 139433040, 141489360 };
	private static int[] transitionSet26 = { 108104400, 109918800, 111249360, 113063760, 114394320, 116208720, 117357840, 119414160, 120502800, 122559120, 123647760, 125704080, 126853200, 128909520, 129998160, 132054480, 133143120, 135199440, 136288080, 138344400, 139433040, 141489360 };
	private static int[] transitionSet27 = { 108104400, 109918800, 111249360, 113063760, 114394320, 116208720, 117357840, 119414160, 120502800, 122559120, 123647760, 125704080, 126853200, 128909520, 129998160, 132054480, 133143120, 135199440, 136288080, 138344400, 139433040, 141489360 };
	private static int[] transitionSet28 = { 108035280, 109607760, 111180240, 112752720, 114325200, 115958160, 117530640, 119103120, 120675600, 122248080, 123820560, 125393040, 126965520, 128840400, 130110480, 131985360, 133315920, 135130320, 136460880, 138275280, 139605840, 141420240 };
	private static int[] transitionSet29 = { 109434960, 111249360, 112579920, 114394320, 115724880, 117539280, 118869840, 120744720, 122075280, 123889680, 125220240, 127026000, 128356560, 130170960, 131501520, 133376400, 134646480, 136521360, 137851920, 139666320, 140996880, 142811280 };
	/**
	 * The first four values are 0. From position 5 on, this row matches row 0 value for value;
	 * position 4 differs.
	 */
	private static int[] transitionSet30 = { 0, 0, 0, 0, 116511120, 117479160, 119353680, 120684600, 122498640, 123829560, 125643600, 126974160, 128849040, 130119120, 131994000, 133264080, 135138960, 136469520, 138283920, 139614480, 141428880, 142759440 };

	/**
	 * Row n is transitionSetn. The comma after the last row is legal Java and adds no element, so
	 * the table has 31 rows indexed 0 to 30, which is the range getZoneTransitions accepts.
	 */
	public static int[][] zoneTransitions = {
		transitionSet0, transitionSet1, transitionSet2, transitionSet3, 
		transitionSet4, transitionSet5, transitionSet6, transitionSet7, 
		transitionSet8, transitionSet9, transitionSet10, transitionSet11, 
		transitionSet12, transitionSet13, transitionSet14, transitionSet15, 
		transitionSet16, transitionSet17, transitionSet18, transitionSet19, 
		transitionSet20, transitionSet21, transitionSet22, transitionSet23, 
		transitionSet24, transitionSet25, transitionSet26, transitionSet27, 
		transitionSet28, transitionSet29, transitionSet30, 
	};

	/**
	 * Row lengths range from 5 to 18, so code reading past element 4 has to check each row's
	 * length. Element 2 is 0 or 1. Element 3 is -1 in exactly the rows where element 2 is 0 (rows
	 * 3, 24, 25, 26 and 36); in every other row it runs from 0 to 29.
	 */
	private static int[] zoneInfo0 = { 36000000, 0, 1, 0, -1, 77, 16 };
	private static int[] zoneInfo1 = { -14400000, 0, 1, 3, 8, 68 };
	private static int[] zoneInfo2 = { 7200000, 0, 1, 2, 35, 14 };
	/**
	 * Element 1 is 0 in most rows. It is 2 in rows 12 to 14 and 16 to 22, and it is 3600000 here
	 * and 3600001 in row 4.
	 */
	private static int[] zoneInfo3 = { 19800000, 3600000, 0, -1, -1, 53, 24, 15 };
	private static int[] zoneInfo4 = { 12600000, 3600001, 1, 4, -1, 78, 38 };
	private static int[] zoneInfo5 = { 10800000, 0, 1, 5, -1, 6 };
	private static int[] zoneInfo6 = { 34200000, 0, 1, 0, -1 };
	private static int[] zoneInfo7 = { 43200000, 0, 1, 7, -1, 4 };
	private static int[] zoneInfo8 = { -14400000, 0, 1, 1, -1 };
	private static int[] zoneInfo9 = { -10800000, 0, 1, 1, -1, 63, 69, 13 };
	private static int[] zoneInfo10 = { 0, 0, 1, 8, -1, 44, 28, 22, 62, 19 };
	/**
	 * This is the longest row, at 18 values. Across all rows, the values from element 5 on lie
	 * between 0 and 92, the index range of recordTable.
	 */
	private static int[] zoneInfo11 = { 3600000, 0, 1, 9, -1, 76, 21, 10, 58, 65, 46, 0, 41, 84, 85, 86, 87, 88 };
	private static int[] zoneInfo12 = { 36000000, 2, 1, 10, 0 };
	private static int[] zoneInfo13 = { 39600000, 2, 1, 11, -1, 74 };
	private static int[] zoneInfo14 = { 43200000, 2, 1, 12, 7 };
	private static int[] zoneInfo15 = { 7200000, 0, 1, 13, 2, 32, 34, 2, 36, 37, 17, 3, 89, 90 };
	private static int[] zoneInfo16 = { 10800000, 2, 1, 14, 5, 75, 52, 64, 49, 40 };
	private static int[] zoneInfo17 = { 14400000, 2, 1, 15, -1, 7, 48 };
	private static int[] zoneInfo18 = { 18000000, 2, 1, 16, -1, 83, 39, 42 };
	private static int[] zoneInfo19 = { 21600000, 2, 1, 17, -1, 55, 27 };
	private static int[] zoneInfo20 = { 25200000, 2, 1, 18, -1, 30, 8, 35 };
	private static int[] zoneInfo21 = { 28800000, 2, 1, 19, 34, 9, 72, 33, 47, 73, 59, 91, 92 };
	private static int[] zoneInfo22 = { 32400000, 2, 1, 20, -1, 71, 79, 56 };
	private static int[] zoneInfo23 = { -3600000, 0, 1, 8, -1, 5 };
	private static int[] zoneInfo24 = { -36000000, 0, 0, -1, -1, 31 };
	private static int[] zoneInfo25 = { -39600000, 0, 0, -1, -1, 66 };
	private static int[] zoneInfo26 = { -7200000, 0, 0, -1, -1 };
	private static int[] zoneInfo27 = { -10800000, 0, 1, 21, 9 };
	private static int[] zoneInfo28 = { -14400000, 0, 1, 22, 1, 61 };
	private static int[] zoneInfo29 = { -18000000, 0, 1, 23, -1, 57, 80, 26, 12, 60, 54, 82, 51, 11, 43 };
	private static int[] zoneInfo30 = { -21600000, 0, 1, 24, -1, 20, 23, 50 };
	private static int[] zoneInfo31 = { -25200000, 0, 1, 25, -1, 29, 25 };
	private static int[] zoneInfo32 = { -28800000, 0, 1, 26, -1, 81, 70, 67, 45 };
	private static int[] zoneInfo33 = { -32400000, 0, 1, 27, -1, 1 };
	private static int[] zoneInfo34 = { 28800000, 0, 1, 28, -1 };
	private static int[] zoneInfo35 = { 7200000, 0, 1, 29, -1 };
	private static int[] zoneInfo36 = { -16200000, 0, 0, -1, -1, 18 };

	/**
	 * The table has 37 rows indexed 0 to 36. As with the other tables, the rows are the zoneInfo
	 * arrays themselves, not copies.
	 */
	public static int[][] zoneRules = {
		zoneInfo0 ,zoneInfo1, zoneInfo2, zoneInfo3, 
		zoneInfo4, zoneInfo5, zoneInfo6, zoneInfo7, 
		zoneInfo8, zoneInfo9, zoneInfo10, zoneInfo11, 
		zoneInfo12, zoneInfo13, zoneInfo14, zoneInfo15, 
		zoneInfo16, zoneInfo17, zoneInfo18, zoneInfo19, 
		zoneInfo20, zoneInfo21, zoneInfo22, zoneInfo23, 
		zoneInfo24, zoneInfo25, zoneInfo26, zoneInfo27, 
		zoneInfo28, zoneInfo29, zoneInfo30, zoneInfo31, 
		zoneInfo32, zoneInfo33, zoneInfo34, zoneInfo35, 		
		zoneInfo36, 
	};

	/**
	 * The final keyword only fixes which array this field refers to; its five elements can still
	 * be written by any code.
	 */
	public static final int[] invertedDstIds = { 0, 1, 8, 7, 74 };
	
	/**
	 * A matrix containing the strings of all loaded resources.<br/>
	 * <code>strings[0][5] is the string in line 5 of 
	 * the first loaded resource.</code>
	 * @see languageCount
	 */
	private String[][] strings;

	/**
	 * Number of loaded resources.
	 */
	private int languageCount;

	/**
	 * Holds the names passed to the last loadStrings call; row i of strings was read from the
	 * resource named by element i.
	 */
	private String[] resourceNames;
	
	/**
	 * Selects the row of strings that getString reads. It starts at 0 and is changed only by
	 * setLanguage, which does no range check.
	 */
	private int languageIndex;
	
	/**
	 * Loads the non-empty text lines of each named UTF-8 resource.
	 * @param names resource names without the ".txt" suffix
	 */
	public final void loadStrings(String[] names) {
		String string;
		int i;
		resourceNames = names;
		// A null names array throws a NullPointerException here, after resourceNames has already
		// been set to null.
		languageCount = names.length;

		// Every row gets 112 slots, matching the limit in getString, and the slots that stay
		// unfilled remain null. A resource with more than 112 non-empty lines throws
		// ArrayIndexOutOfBoundsException from the splitting loop below, which lies outside the
		// try. Each call replaces any strings loaded earlier.
		strings = new String[languageCount][112];

		// read strings from resource string files
		for (i = 0; i < languageCount; i++) {
			
			char ch;
			{
				// Collects the whole text of the resource first. After reading, the buffer is
				// replaced and reused to collect one line at a time.
				StringBuffer stringBuffer = new StringBuffer();

				try {
					// The leading slash makes the name absolute, so the lookup does not depend on
					// the package of the class used to find it. A name "en" becomes "/en.txt".
					String strFname = "/" + resourceNames[i] + ".txt";
					// If the resource is missing, getResourceAsStream returns null and the
					// InputStreamReader constructor throws. The catch below then leaves the buffer
					// empty, so this language's row keeps all 112 slots null.
					Reader iStrm = new InputStreamReader(stringBuffer.getClass().getResourceAsStream(strFname), "UTF-8");

					// Each read call asks for one char. With a one-char buffer, read returns 1
					// until the end of the stream gives -1, so appending the whole array never
					// adds a stale char.
					char[] chars = new char[1];
					while (iStrm.read(chars, 0, chars.length) != -1) {
						stringBuffer.append(chars);
					}
					iStrm.close();
				} catch (Exception e) {
					// Errors are printed and not rethrown, so any text read before the error is
					// still split into lines below.
					e.printStackTrace();
					System.out.println(e);
				}

				string = new String(stringBuffer);
				stringBuffer = new StringBuffer();

				// convert each read text line to a string in the array
				int strIndex = 0;
				int strCount = string.length();
				for (int k = 0; k < strCount; k++) {
					// Chars 10 and 13 are line feed and carriage return, and either one ends a
					// line. A CRLF pair yields a single line, because the second break finds the
					// buffer already empty. Blank lines are skipped and take no index, so the text
					// "A\r\n\r\nB" gives slot 0 "A" and slot 1 "B".
					if ((ch = string.charAt(k)) != 10 && ch != 13) {
						stringBuffer.append(ch);
					} else if (stringBuffer.length() != 0) {
						// strIndex counts only stored lines. The ids passed to getString are
						// therefore positions among non-empty lines, not physical line numbers.
						strings[i][strIndex] = new String(stringBuffer);
						stringBuffer = new StringBuffer();
						strIndex++;
					}
				}
				// A last line with no line break after it is stored too.
				if (stringBuffer.length() != 0) {
					strings[i][strIndex] = new String(stringBuffer);
				}
			}
		}		
	}
	
	/**
	 * Any int is accepted here. A bad index only shows later, when getString catches the resulting
	 * exception and returns null.
	 */
	public final void setLanguage(int languageIndex) {
		this.languageIndex = languageIndex;
	}
	
	/**
	 * Yields the stored line for a loaded id, an empty string for ids of 112 or more, and null in
	 * the failure cases handled below.
	 */
	public final String getString(int id) {
		try {
			// Ids of 112 and above return an empty string without touching the table, matching the
			// fixed row width set in loadStrings.
			if (id >= 112)
				return "";
			// A slot past the last stored line holds null and is returned as it is. With only two
			// lines loaded, id 3 returns null without any exception.
			return strings[languageIndex][id];
		} catch (Exception e) {
			// This catch is reached for a negative id, for a languageIndex outside the loaded
			// rows, or for a call made before loadStrings while strings is still null. The method
			// then falls through to return null.
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the table's own row array, so a caller that writes into it changes what every later
	 * call sees. A returned row can contain -1 placeholders (row 5) or zeros (row 30).
	 */
	public static int[] getZoneTransitions(int zoneId) {
		try {
			// Valid ids run from 0 to 30.
			return zoneTransitions[zoneId];
		} catch (Exception e) {
			// A negative id, or one of 31 or more, throws ArrayIndexOutOfBoundsException. The
			// exception is printed here and the method returns null, so callers have to check for
			// null.
			e.printStackTrace();
		}
		return null;
	}

}

/*
 * Builds one static lookup table that maps KeyIdentifier keys, each made from three int arguments,
 * to Integer values, and hands it out through a single static accessor. The table is filled once,
 * when the class is initialized. Rows are ordered by the first KeyIdentifier argument, from the
 * largest value down to the smallest, and existing section comments mark the function keys,
 * numpad, letters, digits and modifiers. Lookups depend on KeyIdentifier's equals and hashCode,
 * because Hashtable finds entries by them. No method here changes the table after the static block
 * finishes, and every request gets the same instance.
 */
package rmc.gui.advc.keyboard;

import java.util.Hashtable;

/**
 * Holds no instance state; the table and its accessor are both static, so creating an instance
 * gives access to nothing extra.
 */
public class KeyTranslatorMapping implements KeyCodes {

	/**
	 * The final modifier stops the reference from being reassigned, but entries can still be added
	 * or replaced by code in this package or by any caller of getMappingTableFor. Hashtable's
	 * methods are synchronized, so concurrent lookups are serialized on the table. Hashtable
	 * rejects null keys, so get(null) throws NullPointerException instead of returning null.
	 */
	final static Hashtable eng_MAPPING ;

	static {
		// Assigned inside the static initializer, so the table is completely filled before any
		// code can reach it through this class; class initialization runs once per class loader.
		eng_MAPPING = new Hashtable();

		// Each put pairs a new KeyIdentifier with a boxed Integer. If two KeyIdentifiers compare
		// equal, the later put silently replaces the earlier value, so a new row that duplicates
		// an existing key changes the result for that key. For example, looking up a KeyIdentifier
		// built as (65489, 65535, 1) yields 123.
		eng_MAPPING.put(new KeyIdentifier(65489, 65535, 1),
				        new Integer(123));
		eng_MAPPING.put(new KeyIdentifier(65488, 65535, 1),
				        new Integer(126));
		eng_MAPPING.put(new KeyIdentifier(65487, 65535, 1),
				        new Integer(125));
		eng_MAPPING.put(new KeyIdentifier(65485, 65535, 1),
				        new Integer(124));
		eng_MAPPING.put(new KeyIdentifier(65483, 65535, 1),
				        new Integer(122));
		eng_MAPPING.put(new KeyIdentifier(65482, 65535, 1),
				        new Integer(118));
		eng_MAPPING.put(new KeyIdentifier(65481, 65535, 1),
				        new Integer(121));
		eng_MAPPING.put(new KeyIdentifier(65406, 65535, 1),
				        new Integer(230));
		eng_MAPPING.put(new KeyIdentifier(65312, 65535, 1),
				        new Integer(101));
		// Most rows pass 1 as the third argument; this group of four passes 4, and 224 through 227
		// give 96, 90, 92 and 94.
		eng_MAPPING.put(new KeyIdentifier(227, 65535, 4),
				        new Integer(94));
		eng_MAPPING.put(new KeyIdentifier(226, 65535, 4),
				        new Integer(92));
		eng_MAPPING.put(new KeyIdentifier(225, 65535, 4),
				        new Integer(90));
		eng_MAPPING.put(new KeyIdentifier(224, 65535, 4),
				        new Integer(96));
		// Some first arguments appear with two second arguments that map to the same value: (222,
		// 39, 1) and (222, 34, 1) both give 52.
		eng_MAPPING.put(new KeyIdentifier(222, 39, 1),
				        new Integer(52));
		eng_MAPPING.put(new KeyIdentifier(222, 34, 1),
				        new Integer(52));
		eng_MAPPING.put(new KeyIdentifier(192, 126, 1),
				        new Integer(53));
		eng_MAPPING.put(new KeyIdentifier(192, 96, 1),
				        new Integer(53));
		// Here the third argument picks between results: for first argument 157, a third argument
		// of 3 gives 231, while 2 and 0 both give 227. The same three-way split recurs for 18, 17
		// and 16 in the modifier section.
		eng_MAPPING.put(new KeyIdentifier(157, 65535, 3),
				        new Integer(231));
		eng_MAPPING.put(new KeyIdentifier(157, 65535, 2),
				        new Integer(227));
		eng_MAPPING.put(new KeyIdentifier(157, 65535, 0),
				        new Integer(227));
		eng_MAPPING.put(new KeyIdentifier(156, 65535, 1),
				        new Integer(117));
		// Keys that differ only in the third argument can map to unrelated values: (155, 65535, 4)
		// gives 98, but (155, 65535, 1) gives 73.
		eng_MAPPING.put(new KeyIdentifier(155, 65535, 4),
				        new Integer(98));
		eng_MAPPING.put(new KeyIdentifier(155, 65535, 1),
				        new Integer(73));
		eng_MAPPING.put(new KeyIdentifier(154, 65535, 1),
				        new Integer(70));
		eng_MAPPING.put(new KeyIdentifier(145, 65535, 1),
				        new Integer(71));
		eng_MAPPING.put(new KeyIdentifier(144, 65535, 4),
				        new Integer(83));
		eng_MAPPING.put(new KeyIdentifier(144, 65535, 0),
				        new Integer(83));
		// Values are not unique. 99 comes from both (127, 127, 4) here and (110, 46, 4) in the
		// numpad group, and 96 comes from three different keys. The table therefore cannot be
		// inverted to recover a single key from a value.
		eng_MAPPING.put(new KeyIdentifier(127, 127, 4),
				        new Integer(99));
		eng_MAPPING.put(new KeyIdentifier(127, 127, 1),
				        new Integer(76));

		// F12 - F1
		eng_MAPPING.put(new KeyIdentifier(123, 65535, 1),
				        new Integer(69));
		// Function-key rows step down together: 123 gives 69, 122 gives 68, and so on to 112
		// giving 58. All of them use 65535 as the second argument and 1 as the third.
		eng_MAPPING.put(new KeyIdentifier(122, 65535, 1),
				        new Integer(68));
		eng_MAPPING.put(new KeyIdentifier(121, 65535, 1),
				        new Integer(67));
		eng_MAPPING.put(new KeyIdentifier(120, 65535, 1),
				        new Integer(66));
		eng_MAPPING.put(new KeyIdentifier(119, 65535, 1),
				        new Integer(65));
		eng_MAPPING.put(new KeyIdentifier(118, 65535, 1),
				        new Integer(64));
		eng_MAPPING.put(new KeyIdentifier(117, 65535, 1),
				        new Integer(63));
		eng_MAPPING.put(new KeyIdentifier(116, 65535, 1),
				        new Integer(62));
		eng_MAPPING.put(new KeyIdentifier(115, 65535, 1),
				        new Integer(61));
		eng_MAPPING.put(new KeyIdentifier(114, 65535, 1),
				        new Integer(60));
		eng_MAPPING.put(new KeyIdentifier(113, 65535, 1),
				        new Integer(59));
		eng_MAPPING.put(new KeyIdentifier(112, 65535, 1),
				        new Integer(58));

		// Numpad keys
		eng_MAPPING.put(new KeyIdentifier(111, 47, 4),
				        new Integer(84));
		// Each numpad row uses 4 as the third argument and a second argument different from the
		// first. First arguments 97 through 105 give 89 through 97 in step, for example (105, 57,
		// 4) gives 97, while 96 gives 98 rather than 88.
		eng_MAPPING.put(new KeyIdentifier(110, 46, 4),
				        new Integer(99));
		eng_MAPPING.put(new KeyIdentifier(109, 45, 4),
				        new Integer(86));
		eng_MAPPING.put(new KeyIdentifier(107, 43, 4),
				        new Integer(87));
		eng_MAPPING.put(new KeyIdentifier(106, 42, 4),
				        new Integer(85));
		eng_MAPPING.put(new KeyIdentifier(105, 57, 4),
				        new Integer(97));
		eng_MAPPING.put(new KeyIdentifier(104, 56, 4),
				        new Integer(96));
		eng_MAPPING.put(new KeyIdentifier(103, 55, 4),
				        new Integer(95));
		eng_MAPPING.put(new KeyIdentifier(102, 54, 4),
				        new Integer(94));
		eng_MAPPING.put(new KeyIdentifier(101, 53, 4),
				        new Integer(93));
		eng_MAPPING.put(new KeyIdentifier(100, 52, 4),
				        new Integer(92));
		eng_MAPPING.put(new KeyIdentifier(99, 51, 4),
				        new Integer(91));
		eng_MAPPING.put(new KeyIdentifier(98, 50, 4),
				        new Integer(90));
		eng_MAPPING.put(new KeyIdentifier(97, 49, 4),
				        new Integer(89));
		eng_MAPPING.put(new KeyIdentifier(96, 48, 4),
				        new Integer(98));

		// First argument 93 has three rows, with second arguments 126, 125 and 93, and all of them
		// give 48.
		eng_MAPPING.put(new KeyIdentifier(93, 126, 1),
				        new Integer(48));
		eng_MAPPING.put(new KeyIdentifier(93, 125, 1),
				        new Integer(48));
		eng_MAPPING.put(new KeyIdentifier(93, 93, 1),
				        new Integer(48));
		eng_MAPPING.put(new KeyIdentifier(92, 124, 1),
				        new Integer(49));
		eng_MAPPING.put(new KeyIdentifier(92, 92, 1),
				        new Integer(49));
		eng_MAPPING.put(new KeyIdentifier(91, 123, 1),
				        new Integer(47));
		eng_MAPPING.put(new KeyIdentifier(91, 91, 1),
				        new Integer(47));

		// Letters
		eng_MAPPING.put(new KeyIdentifier(90, 122, 1),
				        new Integer(29));
		// Letter rows come in pairs for each first argument: one row's second argument is 32 above
		// the first, the other's equals it, and both give the same value. So 90 with either 122 or
		// 90 gives 29, and the values fall by one per step down to 65, which gives 4.
		eng_MAPPING.put(new KeyIdentifier(90, 90, 1),
				        new Integer(29));
		eng_MAPPING.put(new KeyIdentifier(89, 121, 1),
				        new Integer(28));
		eng_MAPPING.put(new KeyIdentifier(89, 89, 1),
				        new Integer(28));
		eng_MAPPING.put(new KeyIdentifier(88, 120, 1),
				        new Integer(27));
		eng_MAPPING.put(new KeyIdentifier(88, 88, 1),
				        new Integer(27));
		eng_MAPPING.put(new KeyIdentifier(87, 119, 1),
				        new Integer(26));
		eng_MAPPING.put(new KeyIdentifier(87, 87, 1),
				        new Integer(26));
		eng_MAPPING.put(new KeyIdentifier(86, 118, 1),
				        new Integer(25));
		eng_MAPPING.put(new KeyIdentifier(86, 86, 1),
				        new Integer(25));
		eng_MAPPING.put(new KeyIdentifier(85, 117, 1),
				        new Integer(24));
		eng_MAPPING.put(new KeyIdentifier(85, 85, 1),
				        new Integer(24));
		eng_MAPPING.put(new KeyIdentifier(84, 116, 1),
				        new Integer(23));
		eng_MAPPING.put(new KeyIdentifier(84, 84, 1),
				        new Integer(23));
		eng_MAPPING.put(new KeyIdentifier(83, 115, 1),
				        new Integer(22));
		eng_MAPPING.put(new KeyIdentifier(83, 83, 1),
				        new Integer(22));
		eng_MAPPING.put(new KeyIdentifier(82, 114, 1),
				        new Integer(21));
		eng_MAPPING.put(new KeyIdentifier(82, 82, 1),
				        new Integer(21));
		eng_MAPPING.put(new KeyIdentifier(81, 113, 1),
				        new Integer(20));
		eng_MAPPING.put(new KeyIdentifier(81, 81, 1),
				        new Integer(20));
		eng_MAPPING.put(new KeyIdentifier(80, 112, 1),
				        new Integer(19));
		eng_MAPPING.put(new KeyIdentifier(80, 80, 1),
				        new Integer(19));
		eng_MAPPING.put(new KeyIdentifier(79, 111, 1),
				        new Integer(18));
		eng_MAPPING.put(new KeyIdentifier(79, 79, 1),
				        new Integer(18));
		eng_MAPPING.put(new KeyIdentifier(78, 110, 1),
				        new Integer(17));
		eng_MAPPING.put(new KeyIdentifier(78, 78, 1),
				        new Integer(17));
		eng_MAPPING.put(new KeyIdentifier(77, 109, 1),
				        new Integer(16));
		eng_MAPPING.put(new KeyIdentifier(77, 77, 1),
				        new Integer(16));
		eng_MAPPING.put(new KeyIdentifier(76, 108, 1),
				        new Integer(15));
		eng_MAPPING.put(new KeyIdentifier(76, 76, 1),
				        new Integer(15));
		eng_MAPPING.put(new KeyIdentifier(75, 107, 1),
				        new Integer(14));
		eng_MAPPING.put(new KeyIdentifier(75, 75, 1),
				        new Integer(14));
		eng_MAPPING.put(new KeyIdentifier(74, 106, 1),
				        new Integer(13));
		eng_MAPPING.put(new KeyIdentifier(74, 74, 1),
				        new Integer(13));
		eng_MAPPING.put(new KeyIdentifier(73, 105, 1),
				        new Integer(12));
		eng_MAPPING.put(new KeyIdentifier(73, 73, 1),
				        new Integer(12));
		eng_MAPPING.put(new KeyIdentifier(72, 104, 1),
				        new Integer(11));
		eng_MAPPING.put(new KeyIdentifier(72, 72, 1),
				        new Integer(11));
		eng_MAPPING.put(new KeyIdentifier(71, 103, 1),
				        new Integer(10));
		eng_MAPPING.put(new KeyIdentifier(71, 71, 1),
				        new Integer(10));
		eng_MAPPING.put(new KeyIdentifier(70, 102, 1),
				        new Integer(9));
		eng_MAPPING.put(new KeyIdentifier(70, 70, 1),
				        new Integer(9));
		// First argument 69 has a third row, (69, 164, 1), besides the usual pair, and it also
		// gives 8.
		eng_MAPPING.put(new KeyIdentifier(69, 164, 1),
				        new Integer(8));
		eng_MAPPING.put(new KeyIdentifier(69, 101, 1),
				        new Integer(8));
		eng_MAPPING.put(new KeyIdentifier(69, 69, 1),
				        new Integer(8));
		eng_MAPPING.put(new KeyIdentifier(68, 100, 1),
				        new Integer(7));
		eng_MAPPING.put(new KeyIdentifier(68, 68, 1),
				        new Integer(7));
		eng_MAPPING.put(new KeyIdentifier(67, 99, 1),
				        new Integer(6));
		eng_MAPPING.put(new KeyIdentifier(67, 67, 1),
				        new Integer(6));
		eng_MAPPING.put(new KeyIdentifier(66, 98, 1),
				        new Integer(5));
		eng_MAPPING.put(new KeyIdentifier(66, 66, 1),
				        new Integer(5));
		eng_MAPPING.put(new KeyIdentifier(65, 97, 1),
				        new Integer(4));
		eng_MAPPING.put(new KeyIdentifier(65, 65, 1),
				        new Integer(4));

		eng_MAPPING.put(new KeyIdentifier(61, 61, 1),
				        new Integer(46));
		// The only row for 61 with 4 as the third argument gives 86, the same value as (109, 45,
		// 4) in the numpad group. The two rows for 61 with 1 as the third argument both give 46.
		eng_MAPPING.put(new KeyIdentifier(61, 45, 4),
				        new Integer(86));
		eng_MAPPING.put(new KeyIdentifier(61, 43, 1),
				        new Integer(46));
		eng_MAPPING.put(new KeyIdentifier(59, 59, 1),
				        new Integer(51));
		eng_MAPPING.put(new KeyIdentifier(59, 58, 1),
				        new Integer(51));

		// Digits
		eng_MAPPING.put(new KeyIdentifier(57, 57, 1),
				        new Integer(38));
		// Digit rows pair each first argument with itself and with one other second argument, and
		// both rows give one value. First arguments 49 through 57 give 30 through 38, and 48 gives
		// 39 rather than 29.
		eng_MAPPING.put(new KeyIdentifier(57, 40, 1),
				        new Integer(38));
		eng_MAPPING.put(new KeyIdentifier(56, 56, 1),
				        new Integer(37));
		eng_MAPPING.put(new KeyIdentifier(56, 42, 1),
				        new Integer(37));
		eng_MAPPING.put(new KeyIdentifier(55, 55, 1),
				        new Integer(36));
		eng_MAPPING.put(new KeyIdentifier(55, 38, 1),
				        new Integer(36));
		eng_MAPPING.put(new KeyIdentifier(54, 94, 1),
				        new Integer(35));
		eng_MAPPING.put(new KeyIdentifier(54, 54, 1),
				        new Integer(35));
		eng_MAPPING.put(new KeyIdentifier(53, 53, 1),
				        new Integer(34));
		eng_MAPPING.put(new KeyIdentifier(53, 37, 1),
				        new Integer(34));
		eng_MAPPING.put(new KeyIdentifier(52, 52, 1),
				        new Integer(33));
		eng_MAPPING.put(new KeyIdentifier(52, 36, 1),
				        new Integer(33));
		eng_MAPPING.put(new KeyIdentifier(51, 51, 1),
				        new Integer(32));
		eng_MAPPING.put(new KeyIdentifier(51, 35, 1),
				        new Integer(32));
		eng_MAPPING.put(new KeyIdentifier(50, 64, 1),
				        new Integer(31));
		eng_MAPPING.put(new KeyIdentifier(50, 50, 1),
				        new Integer(31));
		eng_MAPPING.put(new KeyIdentifier(49, 49, 1),
				        new Integer(30));
		eng_MAPPING.put(new KeyIdentifier(49, 33, 1),
				        new Integer(30));
		eng_MAPPING.put(new KeyIdentifier(48, 48, 1),
				        new Integer(39));
		eng_MAPPING.put(new KeyIdentifier(48, 41, 1),
				        new Integer(39));

		eng_MAPPING.put(new KeyIdentifier(47, 63, 1),
				        new Integer(56));
		eng_MAPPING.put(new KeyIdentifier(47, 47, 1),
				        new Integer(56));
		// The second argument 65312 here is also the first argument of a row near the top of the
		// table. (46, 65312, 1) gives 55, while (65312, 65535, 1) gives 101.
		eng_MAPPING.put(new KeyIdentifier(46, 65312, 1),
				        new Integer(55));
		eng_MAPPING.put(new KeyIdentifier(46, 62, 1),
				        new Integer(55));
		eng_MAPPING.put(new KeyIdentifier(46, 46, 1),
				        new Integer(55));
		eng_MAPPING.put(new KeyIdentifier(45, 95, 1),
				        new Integer(45));
		eng_MAPPING.put(new KeyIdentifier(45, 45, 1),
				        new Integer(45));
		eng_MAPPING.put(new KeyIdentifier(44, 60, 1),
				        new Integer(54));
		eng_MAPPING.put(new KeyIdentifier(44, 44, 1),
				        new Integer(54));
		eng_MAPPING.put(new KeyIdentifier(40, 65535, 4),
				        new Integer(90));
		// Rows for first arguments 33 through 40 come in pairs by third argument. With 4 they give
		// values also used in the numpad group, such as 90 for 40. With 1 they give a separate
		// value, such as 81 for 40.
		eng_MAPPING.put(new KeyIdentifier(40, 65535, 1),
				        new Integer(81));
		eng_MAPPING.put(new KeyIdentifier(39, 65535, 4),
				        new Integer(94));
		eng_MAPPING.put(new KeyIdentifier(39, 65535, 1),
				        new Integer(79));
		eng_MAPPING.put(new KeyIdentifier(38, 65535, 4),
				        new Integer(96));
		eng_MAPPING.put(new KeyIdentifier(38, 65535, 1),
				        new Integer(82));
		eng_MAPPING.put(new KeyIdentifier(37, 65535, 4),
				        new Integer(92));
		eng_MAPPING.put(new KeyIdentifier(37, 65535, 1),
				        new Integer(80));
		eng_MAPPING.put(new KeyIdentifier(36, 65535, 4),
				        new Integer(95));
		eng_MAPPING.put(new KeyIdentifier(36, 65535, 1),
				        new Integer(74));
		eng_MAPPING.put(new KeyIdentifier(35, 65535, 4),
				        new Integer(89));
		eng_MAPPING.put(new KeyIdentifier(35, 65535, 1),
				        new Integer(77));
		eng_MAPPING.put(new KeyIdentifier(34, 65535, 4),
				        new Integer(91));
		eng_MAPPING.put(new KeyIdentifier(34, 65535, 1),
				        new Integer(78));
		eng_MAPPING.put(new KeyIdentifier(33, 65535, 4),
				        new Integer(97));
		eng_MAPPING.put(new KeyIdentifier(33, 65535, 1),
				        new Integer(75));
		eng_MAPPING.put(new KeyIdentifier(32, 32, 4),
				        new Integer(93));
		// (32, 32, 4) gives 93, the same value as (101, 53, 4) and (12, 65535, 4), so another
		// three keys share one result.
		eng_MAPPING.put(new KeyIdentifier(32, 32, 1),
				        new Integer(44));
		eng_MAPPING.put(new KeyIdentifier(27, 27, 1),
				        new Integer(41));
		eng_MAPPING.put(new KeyIdentifier(20, 65535, 1),
				        new Integer(57));
		eng_MAPPING.put(new KeyIdentifier(19, 65535, 1),
				        new Integer(72));

		// Modifier keys
		eng_MAPPING.put(new KeyIdentifier(18, 65535, 3),
				        new Integer(230));
		eng_MAPPING.put(new KeyIdentifier(18, 65535, 2),
				        new Integer(226));
		eng_MAPPING.put(new KeyIdentifier(18, 65535, 0),
				        new Integer(226));
		eng_MAPPING.put(new KeyIdentifier(17, 65535, 3),
				        new Integer(228));
		eng_MAPPING.put(new KeyIdentifier(17, 65535, 2),
				        new Integer(224));
		eng_MAPPING.put(new KeyIdentifier(17, 65535, 0),
				        new Integer(224));
		// For 16, 17 and 18, a third argument of 3 gives 229, 228 and 230, while 0 and 2 share
		// 225, 224 and 226 respectively.
		eng_MAPPING.put(new KeyIdentifier(16, 65535, 3),
				        new Integer(229));
		eng_MAPPING.put(new KeyIdentifier(16, 65535, 2),
				        new Integer(225));
		eng_MAPPING.put(new KeyIdentifier(16, 65535, 0),
				        new Integer(225));

		// All other keys
		eng_MAPPING.put(new KeyIdentifier(12, 65535, 4),
				        new Integer(93));
		eng_MAPPING.put(new KeyIdentifier(10, 10, 4),
				        new Integer(88));
		eng_MAPPING.put(new KeyIdentifier(10, 10, 1),
				        new Integer(40));
		eng_MAPPING.put(new KeyIdentifier(9, 9, 1),
				        new Integer(43));
		eng_MAPPING.put(new KeyIdentifier(8, 8, 1),
				        new Integer(42));
		// This is the only row with 0 as its second argument; (3, 0, 1) gives 120.
		eng_MAPPING.put(new KeyIdentifier(3, 0, 1),
				        new Integer(120));
	}

	/**
	 * Returns the one shared table for any language argument, null included, because the parameter
	 * is never read. Every caller holds the same Hashtable, so a put made through it changes
	 * lookups for all other callers.
	 */
	public static Hashtable getMappingTableFor(String language) {
		return eng_MAPPING;
	}
}

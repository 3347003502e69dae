/*
 * Keeps a fixed table that pairs integer product ids with dotted product-name strings, one pair
 * per enum constant. Two static lookups scan values() in declaration order to turn an id into its
 * name or a name into its id, and return null when nothing matches. A second pair of methods
 * treats declaration order as a zero-based index over every constant except the final one, giving
 * a count and positional access. Positions come from declaration order, not from ids or the digits
 * in constant names, so inserting, removing or reordering constants shifts the index of every
 * later one, while each id stays with its constant.
 */
package com.dallerel.ballclub;

/**
 * Each constant's ordinal is the index used by getPayInfoByIndex, so a constant's place in this
 * list matters as much as its arguments.
 */
public enum PayInfo {
	/**
	 * Ids are not contiguous, so an index cannot be found by subtracting a base from an id:
	 * PAY_INFO1 has id 10001 at index 0, but PAY_INFO11 has id 10013 at index 10.
	 */
	PAY_INFO1(10001, "eight.ball.blitz.pool.billiards.free.android.coin.199"),
	PAY_INFO2(10002, "eight.ball.blitz.pool.billiards.free.android.coin.499"),
	PAY_INFO3(10003, "eight.ball.blitz.pool.billiards.free.android.coin.999"),
	PAY_INFO4(10004, "eight.ball.blitz.pool.billiards.free.android.coin.1999"),
	PAY_INFO5(10005, "eight.ball.blitz.pool.billiards.free.android.coin.4999"),
	PAY_INFO6(10006, "eight.ball.blitz.pool.billiards.free.android.cash.199"),
	PAY_INFO7(10007, "eight.ball.blitz.pool.billiards.free.android.cash.499"),
	PAY_INFO8(10008, "eight.ball.blitz.pool.billiards.free.android.cash.999"),
	PAY_INFO9(10009, "eight.ball.blitz.pool.billiards.free.android.cash.1999"),
	PAY_INFO10(10010, "eight.ball.blitz.pool.billiards.free.android.cash.4999"),
	PAY_INFO11(10013, "eight.ball.blitz.pool.billiards.free.android.novice.pack.299"),
	
	PAY_INFO12(10014, "eight.ball.blitz.pool.billiards.free.android.novice.upgrade.pack.499"),
	PAY_INFO13(10015, "eight.ball.blitz.pool.billiards.free.android.box.pack.499"),
	PAY_INFO14(10016, "eight.ball.blitz.pool.billiards.free.android.value.upgrade.pack.299"),
    PAY_INFO15(10017, "eight.ball.blitz.pool.billiards.free.android.double.epic.cue.pack.999"),
    PAY_INFO16(10018, "eight.ball.blitz.pool.billiards.free.android.epic.cue.pack.499"),
    PAY_INFO17(10019, "eight.ball.blitz.pool.billiards.free.android.advance.cue.pack.199"),
    PAY_INFO18(10020, "eight.ball.blitz.pool.billiards.free.android.value.box.pack.1999"),
    PAY_INFO19(10021, "eight.ball.blitz.pool.billiards.free.android.advance.box.pack.1999"),
    PAY_INFO20(10101, "eight.ball.blitz.pool.billiards.free.android.coin.bank.199"),
    PAY_INFO21(10102, "eight.ball.blitz.pool.billiards.free.android.coin.bank.999"),
    PAY_INFO22(10103, "eight.ball.blitz.pool.billiards.free.android.coin.bank.1999"),
    PAY_INFO23(10104, "eight.ball.blitz.pool.billiards.free.android.cash.bank.199"),
    PAY_INFO24(10105, "eight.ball.blitz.pool.billiards.free.android.cash.bank.999"),
    PAY_INFO25(10106, "eight.ball.blitz.pool.billiards.free.android.cash.bank.1999"),
    PAY_INFO26(10110, "eight.ball.blitz.pool.billiards.free.android.daily.pack1.099"),
    PAY_INFO27(10111, "eight.ball.blitz.pool.billiards.free.android.daily.pack2.199"),
    PAY_INFO28(10112, "eight.ball.blitz.pool.billiards.free.android.daily.pack3.199"),
    PAY_INFO29(10113, "eight.ball.blitz.pool.billiards.free.android.daily.pack4.499"),
    PAY_INFO30(10114, "eight.ball.blitz.pool.billiards.free.android.daily.pack5.499"),
    PAY_INFO31(10115, "eight.ball.blitz.pool.billiards.free.android.equipment.pack1.099"),
    PAY_INFO32(10116, "eight.ball.blitz.pool.billiards.free.android.equipment.pack2.199"),
    PAY_INFO33(10117, "eight.ball.blitz.pool.billiards.free.android.equipment.pack3.199"),
    PAY_INFO34(10118, "eight.ball.blitz.pool.billiards.free.android.equipment.pack4.499"),
    PAY_INFO35(10119, "eight.ball.blitz.pool.billiards.free.android.equipment.pack5.499"),
    PAY_INFO36(10120, "eight.ball.blitz.pool.billiards.free.android.equipment.pack6.999"),
    PAY_INFO37(10121, "eight.ball.blitz.pool.billiards.free.android.player.token.499"),
    PAY_INFO38(10122, "eight.ball.blitz.pool.billiards.free.android.monthly.card.499"),
    PAY_INFO39(10123, "eight.ball.blitz.pool.billiards.free.android.monthly.card.999"),
    PAY_INFO40(10124, "eight.ball.blitz.pool.billiards.free.android.7vip.199"),
    PAY_INFO41(10125, "eight.ball.blitz.pool.billiards.free.android.30vip.499"),
    PAY_INFO42(10126, "eight.ball.blitz.pool.billiards.free.android.gold.spin.099"),
    PAY_INFO43(10127, "eight.ball.blitz.pool.billiards.free.android.box.spin.199"),
    PAY_INFO44(10128, "eight.ball.blitz.pool.billiards.free.android.value.coins.deal.099"),
    PAY_INFO45(10129, "eight.ball.blitz.pool.billiards.free.android.value.coins.deal.499"),
    PAY_INFO46(10130, "eight.ball.blitz.pool.billiards.free.android.value.coins.deal.999"),
    PAY_INFO47(10131, "eight.ball.blitz.pool.billiards.free.android.free.legendary.box.deal.499"),
    PAY_INFO48(10132, "eight.ball.blitz.pool.billiards.free.android.free.legendary.box.deal.999"),
    PAY_INFO49(10133, "eight.ball.blitz.pool.billiards.free.android.legendary.box.deal.499"),
    PAY_INFO50(10134, "eight.ball.blitz.pool.billiards.free.android.legendary.box.deal.999"),
    PAY_INFO51(10135, "eight.ball.blitz.pool.billiards.free.android.value.cash.deal.099"),
    PAY_INFO52(10136, "eight.ball.blitz.pool.billiards.free.android.value.cash.deal.499"),
    PAY_INFO53(10137, "eight.ball.blitz.pool.billiards.free.android.value.cash.deal.999"),
    PAY_INFO54(10138, "eight.ball.blitz.pool.billiards.free.android.box.deal.099"),
    PAY_INFO55(10139, "eight.ball.blitz.pool.billiards.free.android.box.deal.299"),
    PAY_INFO56(10140, "eight.ball.blitz.pool.billiards.free.android.box.deal.599"),
    PAY_INFO57(10141, "eight.ball.blitz.pool.billiards.free.android.great.value.deal.199"),
    PAY_INFO58(10142, "eight.ball.blitz.pool.billiards.free.android.great.value.deal.499"),
    PAY_INFO59(10143, "eight.ball.blitz.pool.billiards.free.android.great.value.deal.999"),
    PAY_INFO60(10144, "eight.ball.blitz.pool.billiards.free.android.great.value.deal.1999"),
    PAY_INFO61(10145, "eight.ball.blitz.pool.billiards.free.android.pope.cue.deal.299"),
    PAY_INFO62(10146, "eight.ball.blitz.pool.billiards.free.android.alienship.cue.deal.999"),
    PAY_INFO63(10147, "eight.ball.blitz.pool.billiards.free.android.flowerfairy.cue.deal.1999"),
    PAY_INFO64(10148, "eight.ball.blitz.pool.billiards.free.android.super.value.deal.1999"),
    PAY_INFO65(10149, "eight.ball.blitz.pool.billiards.free.android.super.value.deal.4999"),
    PAY_INFO66(10150, "eight.ball.blitz.pool.billiards.free.android.coin.piggy.bank.099"),
    PAY_INFO67(10151, "eight.ball.blitz.pool.billiards.free.android.coin.piggy.bank.199"),
    PAY_INFO68(10152, "eight.ball.blitz.pool.billiards.free.android.coin.piggy.bank.499"),
    PAY_INFO69(10153, "eight.ball.blitz.pool.billiards.free.android.coin.piggy.bank.999"),
    PAY_INFO70(10154, "eight.ball.blitz.pool.billiards.free.android.cash.piggy.bank.099"),
    PAY_INFO71(10155, "eight.ball.blitz.pool.billiards.free.android.cash.piggy.bank.199"),
    PAY_INFO72(10156, "eight.ball.blitz.pool.billiards.free.android.cash.piggy.bank.499"),
    PAY_INFO73(10157, "eight.ball.blitz.pool.billiards.free.android.cash.piggy.bank.999"),
    PAY_INFO74(10158, "eight.ball.blitz.pool.billiards.free.android.daily.pack6.099"),
    PAY_INFO75(10159, "eight.ball.blitz.pool.billiards.free.android.daily.pack7.199"),
    PAY_INFO76(10160, "eight.ball.blitz.pool.billiards.free.android.daily.pack8.199"),
    PAY_INFO77(10161, "eight.ball.blitz.pool.billiards.free.android.daily.pack9.499"),
    PAY_INFO78(10162, "eight.ball.blitz.pool.billiards.free.android.daily.pack10.999"),
    PAY_INFO79(10163, "eight.ball.blitz.pool.billiards.free.android.daily.pack11.099"),
    PAY_INFO80(10164, "eight.ball.blitz.pool.billiards.free.android.daily.pack12.199"),
    PAY_INFO81(10165, "eight.ball.blitz.pool.billiards.free.android.daily.pack13.499"),
    PAY_INFO82(10166, "eight.ball.blitz.pool.billiards.free.android.daily.pack14.999"),
    PAY_INFO83(10167, "eight.ball.blitz.pool.billiards.free.android.daily.pack15.1999"),
    PAY_INFO84(10168, "eight.ball.blitz.pool.billiards.free.android.equipment.pack7.099"),
    PAY_INFO85(10169, "eight.ball.blitz.pool.billiards.free.android.equipment.pack8.199"),
    PAY_INFO86(10170, "eight.ball.blitz.pool.billiards.free.android.equipment.pack9.199"),
    PAY_INFO87(10171, "eight.ball.blitz.pool.billiards.free.android.equipment.pack10.499"),
    PAY_INFO88(10172, "eight.ball.blitz.pool.billiards.free.android.equipment.pack11.499"),
    PAY_INFO89(10173, "eight.ball.blitz.pool.billiards.free.android.equipment.pack12.999"),
    PAY_INFO90(10174, "eight.ball.blitz.pool.billiards.free.android.firegod.cue.deal.1999"),
    PAY_INFO91(10175, "eight.ball.blitz.pool.billiards.free.android.pack.003"),
    PAY_INFO92(10176, "eight.ball.blitz.pool.billiards.free.android.pack.006"),
    PAY_INFO93(10177, "eight.ball.blitz.pool.billiards.free.android.wondrouslife.cue.deal.1999"),
	/**
	 * The digits in a constant's name are not its index. PAY_INFO1 through PAY_INFO93 fill indices
	 * 0 to 92, and no PAY_INFO94 is declared, so PAY_INFO95 sits at index 93.
	 */
	PAY_INFO95(10178, "eight.ball.blitz.pool.billiards.free.android.10xcoins.deal.199"),
	PAY_INFO96(10179, "eight.ball.blitz.pool.billiards.free.android.10xspin.799"),
    PAY_INFO97(10180, "eight.ball.blitz.pool.billiards.free.android.coin.deal.1"),
    PAY_INFO98(10181, "eight.ball.blitz.pool.billiards.free.android.coin.deal.3"),
    PAY_INFO99(10182, "eight.ball.blitz.pool.billiards.free.android.coin.deal.6"),
    PAY_INFO100(10183, "eight.ball.blitz.pool.billiards.free.android.coin.deal.18"),
    PAY_INFO101(10184, "eight.ball.blitz.pool.billiards.free.android.coin.value.deal.1"),
    PAY_INFO102(10185, "eight.ball.blitz.pool.billiards.free.android.cash.value.deal.1"),
    PAY_INFO103(10186, "eight.ball.blitz.pool.billiards.free.android.s.piece.deal.1"),
    PAY_INFO104(10187, "eight.ball.blitz.pool.billiards.free.android.s.piece.deal.3"),
    PAY_INFO105(10188, "eight.ball.blitz.pool.billiards.free.android.s.piece.deal.12"),
    PAY_INFO106(10189, "eight.ball.blitz.pool.billiards.free.android.ss.piece.deal.3"),
    PAY_INFO107(10190, "eight.ball.blitz.pool.billiards.free.android.ss.piece.deal.6"),
    PAY_INFO108(10191, "eight.ball.blitz.pool.billiards.free.android.ss.piece.deal.12"),
	PAY_INFO109(10192, "eight.ball.blitz.pool.billiards.free.android.suit.woman03.1299"),
	PAY_INFO110(10193, "eight.ball.blitz.pool.billiards.free.android.suit.man03.1299"),
	PAY_INFO111(10194, "eight.ball.blitz.pool.billiards.free.android.suit.woman04.499"),
	PAY_INFO112(10195, "eight.ball.blitz.pool.billiards.free.android.suit.man04.499"),
	PAY_INFO113(10196, "eight.ball.blitz.pool.billiards.free.android.suit.woman05.999"),
	PAY_INFO114(10197, "eight.ball.blitz.pool.billiards.free.android.suit.man05.999"),
	PAY_INFO115(10198, "eight.ball.blitz.pool.billiards.free.android.daily.pack16.1999"),
	PAY_INFO116(10199, "eight.ball.blitz.pool.billiards.free.android.equipment.pack13.1999"),
	PAY_INFO117(10200, "eight.ball.blitz.pool.billiards.free.android.equipment.pack14.999"),
	PAY_INFO118(10201, "eight.ball.blitz.pool.billiards.free.android.christmas.coins.deal.099"),
	PAY_INFO119(10202, "eight.ball.blitz.pool.billiards.free.android.christmas.coins.deal.499"),
	PAY_INFO120(10203, "eight.ball.blitz.pool.billiards.free.android.christmas.coins.deal.999"),
	PAY_INFO121(10204, "eight.ball.blitz.pool.billiards.free.android.christmas.cash.deal.299"),
	PAY_INFO122(10205, "eight.ball.blitz.pool.billiards.free.android.christmas.cash.deal.799"),
	PAY_INFO123(10206, "eight.ball.blitz.pool.billiards.free.android.christmas.cash.deal.1299"),
	PAY_INFO124(10207, "eight.ball.blitz.pool.billiards.free.android.perfect.shot.199"),
	PAY_INFO125(10208, "eight.ball.blitz.pool.billiards.free.android.pope.cue.new.199"),
	PAY_INFO126(10209, "eight.ball.blitz.pool.billiards.free.android.triggerpack.coins.099"),
	PAY_INFO127(10210, "eight.ball.blitz.pool.billiards.free.android.triggerpack.coins.199"),
	PAY_INFO128(10211, "eight.ball.blitz.pool.billiards.free.android.triggerpack.coins.299"),
	PAY_INFO129(10212, "eight.ball.blitz.pool.billiards.free.android.triggerpack.coins.499"),
	PAY_INFO130(10213, "eight.ball.blitz.pool.billiards.free.android.triggerpack.coins.999"),
	PAY_INFO131(10214, "eight.ball.blitz.pool.billiards.free.android.triggerpack.coins.1999"),
	PAY_INFO132(10215, "eight.ball.blitz.pool.billiards.free.android.triggerpack.coins.4999"),
	PAY_INFO133(10216, "eight.ball.blitz.pool.billiards.free.android.triggerpack.coins.9999"),
	PAY_INFO134(10217, "eight.ball.blitz.pool.billiards.free.android.triggerpack.coins2.9999"),
	PAY_INFO135(10218, "eight.ball.blitz.pool.billiards.free.android.triggerpack.cash.099"),
	PAY_INFO136(10219, "eight.ball.blitz.pool.billiards.free.android.triggerpack.cash.199"),
	PAY_INFO137(10220, "eight.ball.blitz.pool.billiards.free.android.triggerpack.cash.299"),
	PAY_INFO138(10221, "eight.ball.blitz.pool.billiards.free.android.triggerpack.cash.499"),
	PAY_INFO139(10222, "eight.ball.blitz.pool.billiards.free.android.triggerpack.cash.999"),
	PAY_INFO140(10223, "eight.ball.blitz.pool.billiards.free.android.triggerpack.cash.1999"),
	PAY_INFO141(10224, "eight.ball.blitz.pool.billiards.free.android.triggerpack.cash.4999"),
	PAY_INFO142(10225, "eight.ball.blitz.pool.billiards.free.android.triggerpack.cash.9999"),
	PAY_INFO143(10226, "eight.ball.blitz.pool.billiards.free.android.triggerpack.cash2.9999"),
	PAY_INFO144(10227, "eight.ball.blitz.pool.billiards.free.android.triggerpack.legend.599"),
	PAY_INFO145(10228, "eight.ball.blitz.pool.billiards.free.android.triggerpack.legend.999"),
	PAY_INFO146(10229, "eight.ball.blitz.pool.billiards.free.android.triggerpack.legend.699"),
	PAY_INFO147(10230, "eight.ball.blitz.pool.billiards.free.android.triggerpack.legend.1299"),
	PAY_INFO148(10231, "eight.ball.blitz.pool.billiards.free.android.triggerpack.legend.2699"),
	PAY_INFO149(10232, "eight.ball.blitz.pool.billiards.free.android.triggerpack.legend.4999"),
	PAY_INFO150(10233, "eight.ball.blitz.pool.billiards.free.android.triggerpack.legend.3499"),
	PAY_INFO151(10234, "eight.ball.blitz.pool.billiards.free.android.triggerpack.legend.5999"),
	/**
	 * PAY_INFO153 follows PAY_INFO151 directly here. Its id 10236 also follows 10234, and no
	 * constant holds id 10235.
	 */
	PAY_INFO153(10236, "eight.ball.blitz.pool.billiards.free.android.double.coin.199"),
	PAY_INFO154(10237, "eight.ball.blitz.pool.billiards.free.android.double.coin.499"),
	PAY_INFO155(10238, "eight.ball.blitz.pool.billiards.free.android.double.coin.999"),
	PAY_INFO156(10239, "eight.ball.blitz.pool.billiards.free.android.double.coin.1999"),
	PAY_INFO157(10240, "eight.ball.blitz.pool.billiards.free.android.double.coin.4999"),
	PAY_INFO158(10241, "eight.ball.blitz.pool.billiards.free.android.double.cash.199"),
	PAY_INFO159(10242, "eight.ball.blitz.pool.billiards.free.android.double.cash.499"),
	PAY_INFO160(10243, "eight.ball.blitz.pool.billiards.free.android.double.cash.999"),
	PAY_INFO161(10244, "eight.ball.blitz.pool.billiards.free.android.double.cash.1999"),
	PAY_INFO162(10245, "eight.ball.blitz.pool.billiards.free.android.double.cash.4999"),
	PAY_INFO163(10246, "eight.ball.blitz.pool.billiards.free.android.suit.woman06.999"),
	PAY_INFO164(10247, "eight.ball.blitz.pool.billiards.free.android.suit.man06.999"),
	/**
	 * Declared after PAY_INFO164, so despite its name this constant has the highest index that
	 * getPayInfoByIndex returns, getProductCount() - 1. New constants added after it but before
	 * the final entry will push it down and take higher indices.
	 */
	PAY_INFO152(10248, "eight.ball.blitz.pool.sub.new.499"),
	/**
	 * This entry must stay last, because getProductCount and getPayInfoByIndex drop exactly the
	 * last value in values(). The id and name lookups have no such limit, so
	 * getProductNameById(100000) returns this constant's name.
	 */
	PAY_INFO100000(100000, "xxxxxxx");
	/**
	 * Assigned once, in the constructor. The name lookup compares it with String.equals, so a
	 * match must be exact and case-sensitive.
	 */
	private String productName;
	/**
	 * Held as an Integer, so the id lookup compares it with equals on the boxed value rather than
	 * with ==.
	 */
	private Integer productId;

	/**
	 * The constants pass int literals, which are autoboxed to Integer here. Neither argument is
	 * checked, so uniqueness of ids and names rests entirely on the constant list.
	 */
	private PayInfo(Integer productId, String productName) {
		this.productName = productName;
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public Integer getProductId() {
		return productId;
	}

	/**
	 * Scans values() in declaration order and returns the name of the first constant whose id
	 * equals the argument. It returns null if none match, so callers must handle null for unknown
	 * ids. For example, 10003 gives PAY_INFO3's name and 10011 gives null.
	 */
	public static String getProductNameById(int productId) {
		for (PayInfo payInfo : values()) {
			// The int argument is boxed to Integer for equals, which compares values, so boxed ids
			// above the small-integer cache such as 10001 still match.
			if (payInfo.productId.equals(productId)) {
				return payInfo.productName;
			}
		}
		// Reached only when no constant, including the final one, has this id.
		return null;
	}

	/**
	 * Reverse of getProductNameById. It scans values() in declaration order and returns the id of
	 * the first constant whose name equals the argument exactly, or null if none does.
	 */
	public static Integer getProductIdByName(String productName) {
		for (PayInfo payInfo : values()) {
			// Called on the stored name with the argument as the parameter, so a null argument
			// gives false for every constant and the method returns null instead of throwing.
			if (payInfo.productName.equals(productName)) {
				return payInfo.productId;
			}
		}
		// A null return is also possible for a name that differs only in letter case from a listed
		// name.
		return null;
	}
	
	// The last entry is a placeholder and is not counted
	public static Integer getProductCount() {
		// values() returns a new array on each call. This count is the exclusive upper bound that
		// getPayInfoByIndex accepts, so a loop from 0 to getProductCount() - 1 visits every
		// constant except the last, in declaration order.
		return values().length - 1;
	}
	
	/**
	 * Positional access matching getProductCount: index 0 gives PAY_INFO1, and index
	 * getProductCount() - 1 gives the second-to-last declared constant. Callers must handle null
	 * for any index outside that range.
	 */
	public static PayInfo getPayInfoByIndex(int index) {
		// Both bounds are checked before indexing, so negative or too-large values return null
		// instead of throwing ArrayIndexOutOfBoundsException. The upper bound of length - 1 keeps
		// the final constant out, so its index gives null as well.
		if (index >= 0 && index < values().length - 1) {
			// Indexing values() is indexing by ordinal, so the result depends only on where the
			// constant is declared.
			return PayInfo.values()[index];
		}
		// Covers negative indices, indices at or past getProductCount(), and the index of the
		// final constant.
		return null;
	}
}

/**
 * 提示文字与付费服务数据. Indices 0..17 of the shop arrays belong to paid services no screen reads.
 */
public final class Messages {
    // [0] fallback, [16]/[17] level limits 0 and 1
    public static final String[] texts = {
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "开启后等级上限由25级提升到35级",
            "开启后等级上限由35级提升到45级"
    };

    // 勇士银行 tiers at 18..21: gold received
    public static final int[] shopValues = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            1000, 2600, 6000, 10000
    };

    // 勇士银行 tiers at 18..21: price in yuan
    public static final int[] shopPrices = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            1, 2, 4, 6
    };

    // 勇士银行 tier labels at 19..22 (one above shopValues, as GameMenu reads them)
    public static final String[] shopTexts = {
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "1000", "2600", "6000", "10000"
    };
}

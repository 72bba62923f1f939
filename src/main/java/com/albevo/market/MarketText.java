/*
 * Gathers the translation keys used by the market's text into one uninstantiable holder. Every key
 * is the shared prefix followed by a dotted suffix, so the group a key belongs to is visible in
 * the string itself. The suffixes fall into sections for tabs and pages, the board, trading,
 * rules, the log, and final messages. KEYS lists every constant once, so code that needs the whole
 * set can go through it instead of naming each field.
 */
package com.albevo.market;

import java.util.List;

public final class MarketText {
    /**
     * Package-private, so other classes in this package can build keys with the same prefix. For
     * example, TAB becomes "albevo.market.tab".
     */
    static final String P = "albevo.market.";

    /**
     * The tab key and one key for each of the four pages.
     */
    public static final String TAB           = P + "tab";
    public static final String PAGE_BOARD    = P + "page.board";
    public static final String PAGE_TRADE    = P + "page.trade";
    public static final String PAGE_RULES    = P + "page.rules";
    public static final String PAGE_LOG      = P + "page.log";
    /**
     * Board keys all share the "board." segment after the prefix.
     */
    public static final String BOARD_EMPTY   = P + "board.empty";
    public static final String BOARD_HEAD    = P + "board.head";
    public static final String BOARD_SEARCH  = P + "board.search";
    public static final String BOARD_GO      = P + "board.go";
    public static final String BOARD_LINE    = P + "board.line";
    public static final String BOARD_UP      = P + "board.up";
    public static final String BOARD_DOWN    = P + "board.down";
    public static final String BOARD_SAME    = P + "board.same";
    /**
     * Trade keys use the "trade." segment.
     */
    public static final String TRADE_NONE    = P + "trade.none";
    public static final String TRADE_ITEM    = P + "trade.item";
    /**
     * The two source keys add one more level, "trade.source.", beneath the trade segment.
     */
    public static final String SOURCE_PLAYER = P + "trade.source.player";
    public static final String SOURCE_WAREHOUSE = P + "trade.source.warehouse";
    public static final String BUNDLES       = P + "trade.bundles";
    public static final String ALL           = P + "trade.all";
    public static final String SELL          = P + "trade.sell";
    public static final String BUY           = P + "trade.buy";
    public static final String QUOTE         = P + "trade.quote";
    public static final String HAVE          = P + "trade.have";
    /**
     * Rule keys use the "rules." segment. Their suffixes are shortened forms, such as "sellabove"
     * and "maxbuy", not the field names.
     */
    public static final String RULE_SELL_ABOVE  = P + "rules.sellabove";
    public static final String RULE_MIN_SELL    = P + "rules.minsell";
    public static final String RULE_KEEP        = P + "rules.keep";
    public static final String RULE_MAX_BUY     = P + "rules.maxbuy";
    /**
     * An on variant and an off variant share the "rules.forrequests." stem.
     */
    public static final String RULE_REQUESTS_ON = P + "rules.forrequests.on";
    public static final String RULE_REQUESTS_OFF = P + "rules.forrequests.off";
    public static final String RULE_SAVE        = P + "rules.save";
    public static final String RULE_REMOVE      = P + "rules.remove";
    public static final String RULE_LIMIT       = P + "rules.limit";
    public static final String RULE_SPENT       = P + "rules.spent";
    public static final String RULE_EMPTY       = P + "rules.empty";
    public static final String RULE_LINE        = P + "rules.line";
    /**
     * Log keys use the "log." segment.
     */
    public static final String LOG_EMPTY     = P + "log.empty";
    public static final String LOG_AUTO      = P + "log.auto";
    public static final String LOG_SELL      = P + "log.sell";
    public static final String LOG_BUY       = P + "log.buy";
    /**
     * These keys sit straight under the prefix or under "done.", with no page segment.
     */
    public static final String NO_EMERALDS   = P + "no_emeralds";
    public static final String DENIED        = P + "denied";
    public static final String DONE_SELL     = P + "done.sell";
    public static final String DONE_BUY      = P + "done.buy";
    public static final String DONE_NONE     = P + "done.none";
    /**
     * An immutable list built by List.of in declaration order. A new constant is not added here by
     * itself, so it must also be appended to this list or it will be missing from the set.
     */
    public static final List<String> KEYS =
        List.of(TAB, PAGE_BOARD, PAGE_TRADE, PAGE_RULES, PAGE_LOG, BOARD_EMPTY,
        BOARD_HEAD, BOARD_SEARCH, BOARD_GO, BOARD_LINE, BOARD_UP, BOARD_DOWN,
        BOARD_SAME, TRADE_NONE, TRADE_ITEM, SOURCE_PLAYER, SOURCE_WAREHOUSE,
        BUNDLES, ALL, SELL, BUY, QUOTE, HAVE, RULE_SELL_ABOVE, RULE_MIN_SELL,
        RULE_KEEP, RULE_MAX_BUY, RULE_REQUESTS_ON, RULE_REQUESTS_OFF, RULE_SAVE,
        RULE_REMOVE, RULE_LIMIT, RULE_SPENT, RULE_EMPTY, RULE_LINE, LOG_EMPTY,
        LOG_AUTO, LOG_SELL, LOG_BUY, NO_EMERALDS, DENIED, DONE_SELL, DONE_BUY,
        DONE_NONE);
    /**
     * Private, so the class serves only as a holder for its constants.
     */
    private MarketText() {}
}

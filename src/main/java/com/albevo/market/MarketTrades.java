/*
 * Moves goods and emeralds between item handlers at prices taken from a MarketBook. sell and buy
 * follow the same order: limit the count to what is held or affordable, ask the book for a quote,
 * take from one handler, give into the other, commit that same quote to the book, and only then
 * run onChange. When nothing can be traded, both return early before touching the book or calling
 * onChange. Only stacks with an empty component patch count as goods or emeralds.
 */
package com.albevo.market;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/** The item side of trading: moving goods and emeralds, and the quote it honours. */
public final class MarketTrades {
    private MarketTrades() {}

    public record Result(int bundles, int emeralds) {
        /**
         * Returned when zero bundles move, so callers can treat it as the no-trade result.
         */
        public static final Result NONE = new Result(0, 0);
    }

    /** A stack the market trades: the right item, with no component changes. */
    public static boolean isMarketStack(ItemStack stack, MarketItem item) {
        return !stack.isEmpty()
                && stack.getItem() == MarketCatalogLoader.item(item)
                && stack.getComponentsPatch().isEmpty();
    }

    public static int bundlesOnHand(IItemHandler hands, MarketItem item) {
        // Floor division, so partial bundles are ignored. For example, 7 items with a bundle of 4
        // count as 1.
        return count(hands, s -> isMarketStack(s, item)) / item.bundle();
    }

    public static int emeralds(IItemHandler hands) {
        return count(hands, MarketTrades::isPlainEmerald);
    }

    /**
     * Sells up to {@code bundles} of {@code item} from {@code goodsFrom} into {@code emeraldsTo}.
     * Overflow emeralds go through {@code overflow}. Refreshes {@code onChange} only if something moved.
     */
    public static Result sell(
            MarketBook book, Runnable onChange,
            MarketItem item, int bundles,
            IItemHandler goodsFrom, IItemHandler emeraldsTo, Consumer<ItemStack> overflow) {
        // Capping by the bundles held ensures the take below finds the full amount.
        var n = Math.min(bundles, bundlesOnHand(goodsFrom, item));
        if (n <= 0) return Result.NONE;
        // The quote covers exactly n bundles and is made before anything moves. The same quote
        // object is committed afterwards, so the book records what was paid.
        var q = book.quote(item, n, true);
        take(goodsFrom, s -> isMarketStack(s, item), n * item.bundle());
        give(emeraldsTo, Items.EMERALD, q.emeralds(), overflow);
        book.commit(item, q);
        onChange.run();
        return new Result(n, q.emeralds());
    }

    public static Result buy(
            MarketBook book, Runnable onChange,
            MarketItem item, int bundles,
            IItemHandler emeraldsFrom, IItemHandler goodsTo, Consumer<ItemStack> overflow) {
        // affordable already ensures the quote for n bundles is no more than the emeralds held.
        var n = affordable(book, item, bundles, emeralds(emeraldsFrom));
        if (n <= 0) return Result.NONE;
        var q = book.quote(item, n, false);
        // Removes exactly the quoted emeralds, which the check in affordable ensures are present.
        take(emeraldsFrom, MarketTrades::isPlainEmerald, q.emeralds());
        give(goodsTo, MarketCatalogLoader.item(item), n * item.bundle(), overflow);
        book.commit(item, q);
        onChange.run();
        return new Result(n, q.emeralds());
    }

    /** The most bundles you can both afford and ask for. */
    public static int affordable(MarketBook book, MarketItem item, int bundles, int emeralds) {
        var n = 0;
        while (n < bundles && book.quote(item, n + 1, false).emeralds() <= emeralds) n++;
        return n;
    }

    private static boolean isPlainEmerald(ItemStack stack) {
        return stack.is(Items.EMERALD) && stack.getComponentsPatch().isEmpty();
    }

    private static int count(IItemHandler hands, Predicate<ItemStack> which) {
        var total = 0;
        for (int i = 0; i < hands.getSlots(); i++) {
            var stack = hands.getStackInSlot(i);
            if (which.test(stack)) total += stack.getCount();
        }
        return total;
    }

    private static void take(IItemHandler hands, Predicate<ItemStack> which, int amount) {
        var left = amount;
        for (int i = 0; i < hands.getSlots() && left > 0; i++) {
            if (which.test(hands.getStackInSlot(i))) {
                // extractItem may return fewer than asked for, so the remainder carries on to
                // later slots.
                left -= hands.extractItem(i, left, false).getCount();
            }
        }
    }

    private static void give(IItemHandler hands, Item item, int amount, Consumer<ItemStack> overflow) {
        var left = amount;
        var max = new ItemStack(item).getMaxStackSize();
        while (left > 0) {
            // Splits the amount into stacks no larger than the item's maximum. For example, 100
            // emeralds with a maximum of 64 go in as 64 and then 36.
            var chunk = Math.min(max, left);
            left -= chunk;
            var rest = ItemHandlerHelper.insertItemStacked(
                    hands, new ItemStack(item, chunk), false);
            // Any part that does not fit goes to overflow, so this method never discards items.
            if (!rest.isEmpty()) overflow.accept(rest);
        }
    }
}

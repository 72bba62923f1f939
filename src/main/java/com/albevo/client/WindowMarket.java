/*
 * Shows a market module across four switchable pages (board, trade, rules and log) and turns
 * clicks into trade, rule and limit payloads sent to the server. The module view is only read
 * here. Its version number decides when onUpdate rebuilds the pages, while the search and bundles
 * text fields are polled every tick and compared with their last values. The selected row links
 * the pages: picking on the board or editing a rule sets it, and the trade and rules pages show
 * that item's quotes and saved rule. Nothing changes locally after a send; results appear once the
 * view reports a new version.
 */
package com.albevo.client;

import com.albevo.market.MarketCatalogLoader;
import com.albevo.market.MarketItem;
import com.albevo.market.MarketModuleView;
import com.albevo.market.MarketRule;
import com.albevo.market.MarketTrades;
import com.albevo.network.MarketRulePayload;
import com.albevo.network.MarketTradePayload;
import com.ldtteam.blockui.Pane;
import com.ldtteam.blockui.controls.Button;
import com.ldtteam.blockui.controls.ItemIcon;
import com.ldtteam.blockui.controls.Text;
import com.ldtteam.blockui.controls.TextField;
import com.ldtteam.blockui.views.ScrollingList;
import com.ldtteam.blockui.views.SwitchView;
import com.minecolonies.core.client.gui.AbstractModuleWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.wrapper.PlayerMainInvWrapper;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The exchange: a live board, a bundle trade, per-item automation rules and a daily limit. */
public class WindowMarket extends AbstractModuleWindow<MarketModuleView> {

    private static final ResourceLocation LAYOUT = ResourceLocation.fromNamespaceAndPath(
        "albevo", "gui/layouthuts/layoutmarket.xml");

    /**
     * The three lists are found once, in the constructor, so the layout must define these ids
     * before the window is built.
     */
    private final ScrollingList boardList;
    private final ScrollingList ruleList;
    private final ScrollingList logList;

    /** The module's rows, filtered by the search box. */
    private final List<MarketModuleView.Row> shown = new ArrayList<>();

    /**
     * This stays null only while the module has no rows. The search filter never clears it, so it
     * can hold a row the board is not currently showing.
     */
    @Nullable
    private MarketModuleView.Row selected;

    /** Source of the trade: the town warehouse, else the player's own pockets. */
    private boolean fromWarehouse;
    /**
     * Holds the buy-for-requests flag of the rule being edited. It is reset from the selected
     * item's saved rule in updateRules, flipped by its button, and sent only when the rule is
     * saved.
     */
    private boolean forRequests;

    /**
     * These hold the text last read from the search and bundles fields. onUpdate compares against
     * them so that filtering and quoting rerun only when the text changes.
     */
    private String lastSearch = "";
    private String lastBundles = "";
    /** Last module version seen; the pages are rebuilt only when it changes. */
    private int seenVersion;

    public WindowMarket(MarketModuleView view) {
        super(view, LAYOUT);
        this.boardList = findPaneOfTypeByID("boardList", ScrollingList.class);
        this.ruleList = findPaneOfTypeByID("ruleList", ScrollingList.class);
        this.logList = findPaneOfTypeByID("logList", ScrollingList.class);

        registerButton("pageBoard", () -> page("board"));
        registerButton("pageTrade", () -> page("trade"));
        registerButton("pageRules", () -> page("rules"));
        registerButton("pageLog", () -> page("log"));

        // The casts choose between registerButton's Runnable and Consumer<Button> forms. pick and
        // edit need the clicked button to find which list row was pressed.
        registerButton("pick", (Consumer<Button>) this::pick);
        registerButton("edit", (Consumer<Button>) this::edit);

        registerButton("source", () -> {
            fromWarehouse = !fromWarehouse;
            updateTrade();
        });
        registerButton("all", (Runnable) this::all);
        registerButton("sell", () -> trade(true));
        registerButton("buy", () -> trade(false));

        registerButton("forRequests", () -> {
            forRequests = !forRequests;
            updateForRequests();
        });
        registerButton("saveRule", () -> saveRule(false));
        registerButton("removeRule", () -> saveRule(true));
        registerButton("saveLimit", (Runnable) this::saveLimit);
    }

    @Override
    public void onOpened() {
        super.onOpened();
        // Defaults to the first row so the trade and rules pages have an item to show. With no
        // rows, selected stays null and those pages show the "none" text.
        if (selected == null && !moduleView.rows().isEmpty()) {
            selected = moduleView.rows().get(0);
        }
        // The version is recorded before building, so the first onUpdate does not rebuild
        // everything a second time.
        seenVersion = moduleView.version();
        filter();
        updateTrade();
        updateRules();
        updateLog();
        page("board");
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        if (moduleView.version() != seenVersion) {
            seenVersion = moduleView.version();
            // Keep the selection across a refresh by item, not by row index.
            final String id = selected == null ? null : selected.item().item();
            // When no new row has the same item id, orElse keeps the previous row object. A null
            // id matches no row, so selected stays null.
            selected = moduleView.rows().stream().filter(r -> r.item().item().equals(id))
                .findFirst().orElse(selected);
            filter();
            updateTrade();
            updateRules();
            updateLog();
        }

        // The fields are polled every tick rather than watched by a listener. A changed search
        // refilters the board, and a changed bundle count requotes the trade page.
        final String search = findPaneOfTypeByID("search", TextField.class).getText();
        if (!search.equals(lastSearch)) {
            lastSearch = search;
            filter();
        }
        final String bundles = findPaneOfTypeByID("bundles", TextField.class).getText();
        if (!bundles.equals(lastBundles)) {
            lastBundles = bundles;
            updateTrade();
        }
    }

    private void page(String id) {
        findPaneOfTypeByID("marketPages", SwitchView.class).setView(id);
    }

    /**
     * Matches the lower-cased query against the raw item id and against the lower-cased display
     * name. For example, "Iron" becomes "iron" and matches the id "minecraft:iron_ingot". An id
     * containing capitals can still match through its name.
     */
    private void filter() {
        shown.clear();
        final String q = lastSearch.toLowerCase(Locale.ROOT);
        for (MarketModuleView.Row r : moduleView.rows()) {
            if (q.isEmpty() || r.item().item().contains(q)
                || stack(r.item()).getHoverName().getString().toLowerCase(Locale.ROOT).contains(q)) {
                shown.add(r);
            }
        }

        // A new provider is installed on each filter. It reads shown live, so the rows follow that
        // list's current contents.
        boardList.setDataProvider(new ScrollingList.DataProvider() {
            @Override
            public int getElementCount() {
                return shown.size();
            }

            @Override
            public void updateElement(int index, @NotNull Pane row) {
                final MarketItem i = shown.get(index).item();
                final ItemStack s = stack(i);
                row.findPaneOfTypeByID("icon", ItemIcon.class).setItem(s);

                // change(i) is scaled by 100 and rounded to a whole percent. For example, 0.034
                // gives 3 and the "up" text with 3. A value from -0.005 up to just under 0.005
                // rounds to 0 and reads as unchanged.
                final int pct = (int) Math.round(moduleView.book().change(i) * 100);
                final Component today = pct == 0
                    ? Component.translatable("albevo.market.board.same")
                    : Component.translatable(pct > 0 ? "albevo.market.board.up"
                        : "albevo.market.board.down", Math.abs(pct));

                row.findPaneOfTypeByID("name", Text.class).setText(Component.empty()
                    .append(s.getHoverName()).append(" ").append(today));
                row.findPaneOfTypeByID("price", Text.class).setText(Component.translatable(
                    "albevo.market.board.line", i.bundle(),
                    moduleView.book().sellPrice(i), moduleView.book().buyPrice(i)));
            }
        });
    }

    private void pick(Button button) {
        // The button is mapped back to its index in shown, the filtered list, not in
        // moduleView.rows. The range check ignores clicks the list cannot place.
        final int row = boardList.getListElementIndexByPane(button);
        if (row >= 0 && row < shown.size()) {
            selected = shown.get(row);
            updateTrade();
            updateRules();
            page("trade");
        }
    }

    /**
     * Parses the last polled bundles text. Blank, non-numeric and negative input all give 0; for
     * example, " 7 " gives 7 and "-3" gives 0.
     */
    private int bundles() {
        try {
            return Math.max(0, Integer.parseInt(lastBundles.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Returns the bundles available to sell from the current source. That is the row's warehouse
     * count, or a count of the local player's main inventory. It returns 0 when nothing is
     * selected or there is no player.
     */
    private int onHand() {
        if (selected == null) {
            return 0;
        }
        if (fromWarehouse) {
            return selected.inWarehouse();
        }
        final LocalPlayer player = Minecraft.getInstance().player;
        return player == null ? 0
            : MarketTrades.bundlesOnHand(new PlayerMainInvWrapper(player.getInventory()), selected.item());
    }

    /**
     * Reads emeralds from the same source as onHand: the module's warehouse total, or the player's
     * main inventory. It returns 0 when there is no player.
     */
    private int emeralds() {
        if (fromWarehouse) {
            return moduleView.warehouseEmeralds();
        }
        final LocalPlayer player = Minecraft.getInstance().player;
        return player == null ? 0 : MarketTrades.emeralds(new PlayerMainInvWrapper(player.getInventory()));
    }

    private void updateTrade() {
        findPaneOfTypeByID("source", Button.class).setText(Component.translatable(fromWarehouse
            ? "albevo.market.trade.source.warehouse"
            : "albevo.market.trade.source.player"));

        // With no selection, only the source and item text are updated. The icon, quote and have
        // panes keep whatever they showed before.
        if (selected == null) {
            findPaneOfTypeByID("tradeItem", Text.class).setText(
                Component.translatable("albevo.market.trade.none"));
            return;
        }
        final MarketItem i = selected.item();
        findPaneOfTypeByID("tradeIcon", ItemIcon.class).setItem(stack(i));
        findPaneOfTypeByID("tradeItem", Text.class).setText(Component.translatable(
            "albevo.market.trade.item", stack(i).getHoverName(), i.bundle()));

        // An empty or zero bundle count still quotes one bundle. The sell quote is also capped at
        // the count on hand, with a floor of 1. With 5 typed and 2 on hand, sell quotes 2 bundles
        // and buy quotes 5.
        final int n = Math.max(1, bundles());
        final int sell = moduleView.book().quote(i, Math.min(n, Math.max(1, onHand())), true)
            .emeralds();
        final int buy = moduleView.book().quote(i, n, false).emeralds();
        findPaneOfTypeByID("quote", Text.class).setText(
            Component.translatable("albevo.market.trade.quote", sell, buy));

        findPaneOfTypeByID("have", Text.class).setText(
            Component.translatable("albevo.market.trade.have", onHand(), emeralds()));
    }

    private void all() {
        // Fills the field with the on-hand count. The next onUpdate sees the changed text and
        // requotes.
        findPaneOfTypeByID("bundles", TextField.class).setText(String.valueOf(onHand()));
    }

    private void trade(boolean sell) {
        // A zero or invalid count sends nothing. The payload carries the item id, the raw bundle
        // count, the direction and the source, not the quoted price.
        if (selected == null || bundles() <= 0) {
            return;
        }
        PacketDistributor.sendToServer(new MarketTradePayload(buildingView.getID(),
            selected.item().item(), bundles(), sell, fromWarehouse));
    }

    private void updateRules() {
        // A field is left blank when there is no rule or the value is unset. sellAbove treats a
        // negative value as unset, and the other three treat zero or less as unset.
        final MarketRule r = selected == null ? null : moduleView.rule(selected.item().item());
        findPaneOfTypeByID("ruleItem", Text.class).setText(selected == null
            ? Component.translatable("albevo.market.trade.none")
            : stack(selected.item()).getHoverName());

        findPaneOfTypeByID("sellAbove", TextField.class)
            .setText(r == null || r.sellAbove() < 0 ? "" : String.valueOf(r.sellAbove()));
        findPaneOfTypeByID("minSell", TextField.class)
            .setText(r == null || r.minSellPrice() <= 0 ? "" : String.valueOf(r.minSellPrice()));
        findPaneOfTypeByID("keep", TextField.class)
            .setText(r == null || r.keepAtLeast() <= 0 ? "" : String.valueOf(r.keepAtLeast()));
        findPaneOfTypeByID("maxBuy", TextField.class)
            .setText(r == null || r.maxBuyPrice() <= 0 ? "" : String.valueOf(r.maxBuyPrice()));
        // The toggle is reset from the saved rule, so an unsaved flip is lost when the selection
        // changes or the version advances.
        forRequests = r != null && r.buyForRequests();
        updateForRequests();

        findPaneOfTypeByID("limit", TextField.class).setText(String.valueOf(moduleView.dailyLimit()));
        findPaneOfTypeByID("spent", Text.class).setText(Component.translatable(
            "albevo.market.rules.spent", moduleView.spentToday(), moduleView.dailyLimit()));

        // The rule list prints "-" for unset values, using the same thresholds as the edit fields
        // above.
        ruleList.setDataProvider(new ScrollingList.DataProvider() {
            @Override
            public int getElementCount() {
                return moduleView.rules().size();
            }

            @Override
            public void updateElement(int index, @NotNull Pane row) {
                final MarketRule x = moduleView.rules().get(index);
                row.findPaneOfTypeByID("icon", ItemIcon.class).setItem(stack(x.item()));
                row.findPaneOfTypeByID("line", Text.class).setText(Component.translatable(
                    "albevo.market.rules.line",
                    x.sellAbove() < 0 ? "-" : x.sellAbove(),
                    x.keepAtLeast() <= 0 ? "-" : x.keepAtLeast(),
                    x.maxBuyPrice() <= 0 ? "-" : x.maxBuyPrice()));
            }
        });
    }

    /**
     * Only the button text changes here. The flag reaches the server when saveRule builds a
     * MarketRule.
     */
    private void updateForRequests() {
        findPaneOfTypeByID("forRequests", Button.class).setText(Component.translatable(forRequests
            ? "albevo.market.rules.forrequests.on"
            : "albevo.market.rules.forrequests.off"));
    }

    private void edit(Button button) {
        final int row = ruleList.getListElementIndexByPane(button);
        // Ignores clicks whose pane cannot be mapped to a current rule index.
        if (row < 0 || row >= moduleView.rules().size()) {
            return;
        }
        final String id = moduleView.rules().get(row).item();
        // If no board row has the rule's item, selected stays unchanged and the rules page keeps
        // showing the previous item.
        moduleView.rows().stream().filter(r -> r.item().item().equals(id)).findFirst()
            .ifPresent(r -> selected = r);
        updateRules();
        updateTrade();
    }

    /**
     * Parses an integer field and returns the given default for blank or non-numeric text. Unlike
     * bundles(), it keeps negative values, so "-2" gives -2.
     */
    private static int field(TextField f, int empty) {
        try {
            return f.getText().isBlank() ? empty : Integer.parseInt(f.getText().trim());
        } catch (NumberFormatException e) {
            return empty;
        }
    }

    private void saveRule(boolean remove) {
        if (selected == null) {
            return;
        }
        // Blank fields map to the values updateRules shows as blank: -1 for sellAbove and 0 for
        // the others. The remove button sends this same rule with remove set to true. The trailing
        // -1 fills the limit slot, which saveLimit fills with a non-negative value.
        final MarketRule r = new MarketRule(selected.item().item(),
            field(findPaneOfTypeByID("sellAbove", TextField.class), -1),
            field(findPaneOfTypeByID("minSell", TextField.class), 0),
            forRequests,
            field(findPaneOfTypeByID("keep", TextField.class), 0),
            field(findPaneOfTypeByID("maxBuy", TextField.class), 0));
        PacketDistributor.sendToServer(new MarketRulePayload(buildingView.getID(), r, remove, -1));
    }

    private void saveLimit() {
        // The rule slot carries MarketRule.off("") with remove set to false. The limit comes from
        // the field, falls back to the current dailyLimit when the field is blank or invalid, and
        // is clamped to at least 0.
        PacketDistributor.sendToServer(new MarketRulePayload(buildingView.getID(),
            MarketRule.off(""), false, Math.max(0, field(findPaneOfTypeByID("limit", TextField.class),
            moduleView.dailyLimit()))));
    }

    private void updateLog() {
        logList.setDataProvider(new ScrollingList.DataProvider() {
            @Override
            public int getElementCount() {
                return moduleView.log().size();
            }

            @Override
            public void updateElement(int index, @NotNull Pane row) {
                final MarketModuleView.Line l = moduleView.log().get(index);
                // A who of exactly "auto" gets a translated label. Any other value is shown
                // literally.
                final Component who = "auto".equals(l.who())
                    ? Component.translatable("albevo.market.log.auto")
                    : Component.literal(l.who());
                row.findPaneOfTypeByID("line", Text.class).setText(Component.translatable(
                    l.sell() ? "albevo.market.log.sell" : "albevo.market.log.buy",
                    who, stack(l.item()).getHoverName(), l.bundles(), l.emeralds()));
            }
        });
    }

    /**
     * Builds a one-item stack from the catalogue entry. It is used only for icons and display
     * names.
     */
    private static ItemStack stack(MarketItem item) {
        return new ItemStack(MarketCatalogLoader.item(item));
    }

    /**
     * Log and rule entries carry only an item id, so the id is wrapped in a MarketItem with its
     * other three fields set to 1 for the catalogue lookup.
     */
    private static ItemStack stack(String id) {
        return new ItemStack(MarketCatalogLoader.item(new MarketItem(id, 1, 1, 1)));
    }
}

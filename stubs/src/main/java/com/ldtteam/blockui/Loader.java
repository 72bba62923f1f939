/*
 * Tag names are matched in lower case against a fixed list of pane types; any other tag becomes a
 * View when it has element children and a plain Pane otherwise. A ScrollingList keeps its children
 * as a row template instead of building them, and a SwitchView shows its first child once its
 * children are built.
 */
package com.ldtteam.blockui;

// Stand-in for BlockUI's Loader: reads a layout XML from the classpath (assets/<namespace>/<path>) with
// the JDK's DOM parser and builds panes from its elements. Only ids, visibility and labels are read.

import com.ldtteam.blockui.controls.Button;
import com.ldtteam.blockui.controls.ButtonImage;
import com.ldtteam.blockui.controls.ItemIcon;
import com.ldtteam.blockui.controls.Text;
import com.ldtteam.blockui.controls.TextField;
import com.ldtteam.blockui.views.ScrollingList;
import com.ldtteam.blockui.views.SwitchView;
import com.ldtteam.blockui.views.View;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class Loader {
    private Loader() {
    }

    /** The root element of a layout; throws when the layout is missing or unreadable. */
    public static Element load(final ResourceLocation layout) {
        final String path = "assets/" + layout.getNamespace() + "/" + layout.getPath();
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) {
            cl = Loader.class.getClassLoader();
        }
        try (InputStream in = cl.getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalArgumentException("Layout not found: " + path);
            }
            final DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setExpandEntityReferences(false);
            return f.newDocumentBuilder().parse(in).getDocumentElement();
        } catch (final IllegalArgumentException e) {
            throw e;
        } catch (final Exception e) {
            throw new IllegalStateException("Could not read layout " + path, e);
        }
    }

    /** Builds every child element of {@code element} into {@code view}. */
    public static void createChildren(final Element element, final View view) {
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element child) {
                view.addChild(create(child));
            }
        }
    }

    /** Applies the common attributes of an element to a pane. */
    public static void applyAttributes(final Element element, final Pane pane) {
        pane.setID(element.getAttribute("id"));
        if ("false".equalsIgnoreCase(element.getAttribute("visible"))) {
            pane.setVisible(false);
        }
    }

    public static Pane create(final Element element) {
        final String name = element.getTagName().toLowerCase();
        final Pane pane = switch (name) {
            case "button" -> new Button();
            case "buttonimage" -> new ButtonImage();
            case "text", "label" -> new Text();
            case "textfield", "input" -> new TextField();
            case "scrollinglist", "list" -> new ScrollingList(element);
            case "switch", "switchview" -> new SwitchView();
            case "itemicon" -> new ItemIcon();
            case "view", "box", "group", "layout" -> new View();
            default -> hasElementChildren(element) ? new View() : new Pane();
        };
        applyAttributes(element, pane);
        final Component label = label(element);
        if (label != null && pane instanceof Button b) {
            b.setText(label);
        } else if (label != null && pane instanceof Text t) {
            t.setText(label);
        }
        if (pane instanceof View v && !(pane instanceof ScrollingList)) {
            createChildren(element, v);
        }
        if (pane instanceof SwitchView s) {
            s.showFirst();
        }
        return pane;
    }

    private static boolean hasElementChildren(final Element element) {
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return true;
            }
        }
        return false;
    }

    /** The label attribute (or plain text content); "$(key)" becomes a translatable component. */
    private static Component label(final Element element) {
        String s = element.getAttribute("label");
        if (s.isEmpty() && !hasElementChildren(element)) {
            s = element.getTextContent().trim();
        }
        if (s.isEmpty()) {
            return null;
        }
        if (s.startsWith("$(") && s.endsWith(")")) {
            return Component.translatable(s.substring(2, s.length() - 1));
        }
        return Component.literal(s);
    }
}

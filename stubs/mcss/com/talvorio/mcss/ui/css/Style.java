// Stand-in for Style of the maker's Swing CSS library com.talvorio.mcss.
package com.talvorio.mcss.ui.css;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;

/**
 * Keeps the CSS names (".class" or "#id") registered for components and applies stylesheet rules
 * of the form {@code .a, #b { background: #rrggbb; color: #rrggbb; }} to them. Later rules win.
 */
public final class Style {
	private static final Pattern RULE = Pattern.compile("([^{}]+)\\{([^}]*)\\}");
	private static final Map<Component, List<String>> NAMES = new WeakHashMap<Component, List<String>>();
	private static final Set<Component> WRAPPED = Collections.newSetFromMap(new WeakHashMap<Component, Boolean>());

	private Style() {
	}

	public static void registerCssClasses(Component c, String... names) {
		registerCssClasses(c, Arrays.asList(names));
	}

	public static synchronized void registerCssClasses(Component c, List<String> names) {
		List<String> list = NAMES.get(c);
		if (list == null) {
			list = new ArrayList<String>();
			NAMES.put(c, list);
		}
		for (final String name : names) {
			if (!list.contains(name)) {
				list.add(name);
			}
		}
	}

	public static synchronized void unregister(Component c) {
		NAMES.remove(c);
	}

	/** The registered class names, without their leading dot. Ids are left out. */
	public static synchronized List<String> getRegisteredTargetClassNames(Component c) {
		final List<String> result = new ArrayList<String>();
		final List<String> list = NAMES.get(c);
		if (list != null) {
			for (final String name : list) {
				if (name.startsWith(".")) {
					result.add(name.substring(1));
				}
			}
		}
		return result;
	}

	public static synchronized boolean isWrapped(Component c) {
		return WRAPPED.contains(c);
	}

	public static synchronized void apply(Component root, String css, boolean recursive) {
		final List<Rule> rules = new ArrayList<Rule>();
		final Matcher m = RULE.matcher(css.replaceAll("(?s)/\\*.*?\\*/", ""));
		while (m.find()) {
			rules.add(new Rule(m.group(1), m.group(2)));
		}
		apply(root, rules, recursive);
	}

	private static void apply(Component c, List<Rule> rules, boolean recursive) {
		final List<String> names = NAMES.get(c);
		if (names != null) {
			for (final Rule rule : rules) {
				if (!Collections.disjoint(names, rule.selectors)) {
					rule.applyTo(c);
				}
			}
		}
		WRAPPED.add(c);
		if (recursive && c instanceof Container) {
			for (final Component child : ((Container) c).getComponents()) {
				apply(child, rules, true);
			}
		}
	}

	private static class Rule {
		private final List<String> selectors = new ArrayList<String>();
		private Color background, foreground;

		Rule(String selectors, String body) {
			for (final String s : selectors.split(",")) {
				this.selectors.add(s.trim());
			}
			for (final String declaration : body.split(";")) {
				final int colon = declaration.indexOf(':');
				if (colon < 0) {
					continue;
				}
				final String key = declaration.substring(0, colon).trim();
				final String value = declaration.substring(colon + 1).trim();
				if (key.equals("background")) {
					background = Color.decode(value);
				} else if (key.equals("color")) {
					foreground = Color.decode(value);
				}
			}
		}

		void applyTo(Component c) {
			if (background != null) {
				c.setBackground(background);
				if (c instanceof JComponent) {
					((JComponent) c).setOpaque(true);
				}
			}
			if (foreground != null) {
				c.setForeground(foreground);
			}
		}
	}
}

package com.lantarex.android.scccommon.sysinfo;

import com.lantarex.android.util.SortedStringMap;
import com.lantarex.android.util.StringCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * System information as the rep browses it: categories of subcategories, each either a list of
 * named values or a table. A subcategory's data is addressed as "category.subcategory".
 */
public class SysInfoCategories
{
	public enum DataFormat
	{
		BYTES,
		PERCENT,
		ITEMID,
		ACTIONS,
		TRANSLATABLE
	}

	private final List<Category> categories = new ArrayList<Category>();

	public void addCategory(Category... added)
	{
		categories.addAll(Arrays.asList(added));
	}

	public List<Category> getCategories()
	{
		return categories;
	}

	/** Replaces the subcategory of the same name in the named category. */
	public void replace(String category, Subcategory subcategory)
	{
		for (Category c : categories)
			if (c.name.equals(category))
				for (int i = 0; i < c.subcategories.size(); i++)
					if (c.subcategories.get(i).name.equals(subcategory.name))
						c.subcategories.set(i, subcategory);
	}

	/** The encoded data of "category.subcategory", or "" when there is no such subcategory. */
	public String getData(String id)
	{
		for (Category c : categories)
			for (Subcategory s : c.subcategories)
				if (id.equals(c.name + "." + s.name))
					return s.getData();
		return "";
	}

	public static class Category
	{
		final int id;
		final String name;
		final List<Subcategory> subcategories = new ArrayList<Subcategory>();

		public Category(int id, String name)
		{
			this.id = id;
			this.name = name;
		}

		public void addSubcategory(Subcategory... added)
		{
			subcategories.addAll(Arrays.asList(added));
		}
	}

	public static class Subcategory
	{
		public enum ActionIcon
		{
			PROCESS_KILL,
			PROGRAM_UNINSTALL,
			SERVICE_RESTART
		}

		/** An action offered on the rows of a table; actionId is what performAction receives. */
		public static class ActionDefinition
		{
			final String name;
			final String label;
			final String description;
			final String confirmation;
			final ActionIcon icon;
			final String actionId;

			public ActionDefinition(String name, String label, String description, String confirmation, ActionIcon icon, String actionId)
			{
				this.name = name;
				this.label = label;
				this.description = description;
				this.confirmation = confirmation;
				this.icon = icon;
				this.actionId = actionId;
			}
		}

		final int id;
		final String name;
		final Map<String, Object> values;
		final Table table;
		private final List<ActionDefinition> actions = new ArrayList<ActionDefinition>();

		private Subcategory(int id, String name, Map<String, Object> values, Table table)
		{
			this.id = id;
			this.name = name;
			this.values = values;
			this.table = table;
		}

		public static Subcategory getListSubcategory(int id, String name, Map<String, Object> values)
		{
			return new Subcategory(id, name, values, null);
		}

		public static Subcategory getTableSubcategory(int id, String name, Table table)
		{
			return new Subcategory(id, name, null, table);
		}

		public String getName()
		{
			return name;
		}

		public List<ActionDefinition> getActionDefinitions()
		{
			return actions;
		}

		/** A list encodes as a map of its values; a table as a list of rows, each a list of cells. */
		String getData()
		{
			if (table == null)
			{
				SortedStringMap map = new SortedStringMap();
				for (Map.Entry<String, Object> entry : values.entrySet())
					map.put(entry.getKey(), String.valueOf(entry.getValue()));
				return StringCodec.encodeMap(map);
			}
			List<String> rows = new ArrayList<String>();
			for (List<Object> row : table.rows)
				rows.add(encodeCells(row));
			return StringCodec.encodeList(rows);
		}
	}

	public static class Table
	{
		final String[] columns;
		final DataFormat[] formats;
		final List<List<Object>> rows;

		public Table(String[] columns, DataFormat[] formats, List<List<Object>> rows)
		{
			this.columns = columns;
			this.formats = formats;
			this.rows = rows;
		}
	}

	/** Cells as text; an empty cell or a null becomes a single space so the list keeps its place. */
	static String encodeCells(List<?> cells)
	{
		List<String> texts = new ArrayList<String>();
		for (Object cell : cells)
		{
			String text = cell == null ? "" : String.valueOf(cell);
			texts.add(text.isEmpty() ? " " : text);
		}
		return StringCodec.encodeList(texts);
	}
}

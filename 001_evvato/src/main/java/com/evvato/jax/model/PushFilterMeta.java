/*
 * Describes one filterable column: its name, display label, allowed clauses and operators, the
 * choices offered for its value, and optional contexts. The constructor fixes clauses to WHERE and
 * operators to IS, each as a one-element list; setters can replace them. Value choices come
 * through the nested Options, which carries either a list of SelectItem entries or a source
 * string, depending on which constructor built it.
 */
package com.evvato.jax.model;

import com.evvato.jax.constant.PushFilterClause;
import com.evvato.jax.constant.PushFilterOperator;

import java.util.Arrays;
import java.util.List;

public class PushFilterMeta {
	String name;
	String label;
	List<PushFilterClause> clauses;
	List<PushFilterOperator> operators;
	Options options;
	/**
	 * Contexts are not set by the constructor, so this stays null until setContexts is called.
	 */
	List<PushFilterContext> contexts;

	/**
	 * Constructor
	 * 
	 * @param name    - column name
	 * @param options - options to choose in context with label value as SelectItem
	 *                - SelectItem{text, value}
	 */
	public PushFilterMeta(String name, String label, Options options) {
		super();
		this.name = name;
		// Arrays.asList returns a fixed-size list, so adding to these clause or operator lists
		// throws. To extend them, pass a new list to setClauses or setOperators.
		this.clauses = Arrays.asList(PushFilterClause.WHERE);
		this.operators = Arrays.asList(PushFilterOperator.IS);
		this.options = options;
		this.label = label;
	}

	public static class Options {
		String source;
		List<SelectItem> items;

		public Options(List<SelectItem> items) {
			super();
			this.items = items;
		}

		public Options(String source) {
			super();
			this.source = source;
		}

		public String getSource() {
			return source;
		}

		public void setSource(String source) {
			this.source = source;
		}

		public List<SelectItem> getItems() {
			return items;
		}

		public void setItems(List<SelectItem> items) {
			this.items = items;
		}

		public static Options newOption(List<SelectItem> items) {
			return new Options(items);
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<PushFilterClause> getClauses() {
		return clauses;
	}

	public void setClauses(List<PushFilterClause> clauses) {
		this.clauses = clauses;
	}

	public List<PushFilterOperator> getOperators() {
		return operators;
	}

	public void setOperators(List<PushFilterOperator> operators) {
		this.operators = operators;
	}

	public Options getOptions() {
		return options;
	}

	public void setOptions(Options options) {
		this.options = options;
	}

	public List<PushFilterContext> getContexts() {
		return contexts;
	}

	public void setContexts(List<PushFilterContext> contexts) {
		this.contexts = contexts;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

}

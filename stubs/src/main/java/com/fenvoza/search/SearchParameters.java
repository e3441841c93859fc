/* Stand-in for the host platform: search plug-in (SearchParameters). */
package com.fenvoza.search;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.util.Version;

/**
 * The conditions, order and page of a search. Field names are taken upper-cased (the index's field names). A condition
 * added with must = true is required; of those added with must = false at least one has to match.
 */
public class SearchParameters {
	private static final StandardAnalyzer analyzer = new StandardAnalyzer(Version.LUCENE_36);

	private final List<BooleanClause> clauses = new ArrayList<BooleanClause>();
	private final List<SortField> sortFields = new ArrayList<SortField>();
	private int pageSize = 20;
	private int pageIndex;

	/** The value as one exact term (fields not analyzed). */
	public void addEqualField(String field, String value, boolean must) {
		add(new TermQuery(new Term(name(field), value)), must);
	}

	public void addNotEqualField(String field, String value) {
		clauses.add(new BooleanClause(new TermQuery(new Term(name(field), value)), Occur.MUST_NOT));
	}

	/** Terms starting with the value. */
	public void addLeftLikeField(String field, String value, boolean must) {
		add(new PrefixQuery(new Term(name(field), value)), must);
	}

	/**
	 * Full-text condition on an analyzed field: each blank-separated word of the text is looked up as a phrase of its
	 * tokens (Chinese text gives one token per character); allWords requires every word, else any word will do.
	 */
	public void addFulltextField(String field, String text, boolean must, boolean allWords) {
		String f = name(field);
		BooleanQuery words = new BooleanQuery();
		for (String word : text.trim().split("\\s+")) {
			PhraseQuery phrase = new PhraseQuery();
			for (String token : tokens(f, word)) {
				phrase.add(new Term(f, token));
			}
			if (phrase.getTerms().length > 0) {
				words.add(phrase, allWords ? Occur.MUST : Occur.SHOULD);
			}
		}
		add(words, must);
	}

	/** type is a SortField type (e.g. 6, SortField.LONG). */
	public void addSortField(String field, int type, boolean reverse) {
		sortFields.add(new SortField(name(field), type, reverse));
	}

	public Query getBooleanQuery() {
		BooleanQuery q = new BooleanQuery();
		boolean positive = false;
		boolean should = false;
		for (BooleanClause c : clauses) {
			q.add(c);
			positive |= !c.isProhibited();
			should |= c.getOccur() == Occur.SHOULD;
		}
		if (!positive) {
			q.add(new MatchAllDocsQuery(), Occur.MUST);
		}
		if (should) {
			q.setMinimumNumberShouldMatch(1);
		}
		return q;
	}

	/** No caller sets a date range, so there is no filter. */
	public Filter getDateRangeFilter() {
		return null;
	}

	/** The added sort fields in order; by relevance when there are none. */
	public Sort getSort() {
		return sortFields.isEmpty() ? Sort.RELEVANCE : new Sort(sortFields.toArray(new SortField[0]));
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setUsingSynonym(boolean usingSynonym) {
		// The stand-in has no synonym dictionary: there is nothing to expand the words with.
	}

	private void add(Query q, boolean must) {
		clauses.add(new BooleanClause(q, must ? Occur.MUST : Occur.SHOULD));
	}

	private static String name(String field) {
		return field.toUpperCase(Locale.ROOT);
	}

	private static List<String> tokens(String field, String text) {
		List<String> list = new ArrayList<String>();
		try (TokenStream ts = analyzer.tokenStream(field, new StringReader(text))) {
			CharTermAttribute term = ts.addAttribute(CharTermAttribute.class);
			ts.reset();
			while (ts.incrementToken()) {
				list.add(term.toString());
			}
			ts.end();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return list;
	}
}

/*
 * Holds one document entry, the abstract it comes from and its category sets, and sorts entries by
 * name without regard to case.
 */
package com.renviro.acnp2018.DatabaseModel;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Data model used for querying and displaying from the "join"ing of the "abstracts" and "presentation_url"
 * tables of the local database.
 *
 * Should be kept up-to-date with the original "database schema".
 */

public class DocumentsModel implements Comparable<DocumentsModel>{

    String name;
    String url;

    String author;
    Boolean in_app;
    int abstractId;
    Set<String> category;
    Set<String> second_category;

    /**
     * Public, mutable flag that starts true; nothing in this class reads or changes it.
     */
    public Boolean mShowLess = true;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public Boolean getIn_app() {
        return in_app;
    }

    public void setIn_app(Boolean in_app) {
        this.in_app = in_app;
    }

    public int getAbstractId() {
        return abstractId;
    }

    public void setAbstractId(int abstractId) {
        this.abstractId = abstractId;
    }

    /**
     * Creates the empty set on first read, so callers can add to the returned set directly;
     * setting null brings back that lazy creation on the next read.
     */
    public Set<String> getCategory() {
        if (category == null) {
            category = new HashSet<>();
        }
        return category;
    }

    public void setCategory(Set<String> category) {
        this.category = category;
    }

    /**
     * Same lazy creation as getCategory.
     */
    public Set<String> getSecond_category() {
        if (second_category == null) {
            second_category = new HashSet<>();
        }
        return second_category;
    }

    public void setSecond_category(Set<String> second_category) {
        this.second_category = second_category;
    }

    /**
     * Both names are lowercased with the US locale first, so "beta" and "Alpha" sort Alpha then
     * beta; a null name on either side throws NullPointerException.
     */
    @Override
    public int compareTo(DocumentsModel o) {
        return this.getName().toLowerCase(Locale.US).compareTo(o.getName().toLowerCase(Locale.US));
    }
}

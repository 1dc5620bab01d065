// Stand-in for Couchbase Lite's SavedRevision: one stored revision of a Document.
package com.couchbase.lite;

public class SavedRevision {
    private final Document document;
    private final int index;

    SavedRevision(Document document, int index) {
        this.document = document;
        this.index = index;
    }

    public SavedRevision getParent() {
        return index > 0 ? new SavedRevision(document, index - 1) : null;
    }

    public Document getDocument() {
        return document;
    }

    /**
     * This revision's property, not the document's current one.
     */
    public Object getProperty(String key) {
        return document.revisions.get(index).get(key);
    }
}

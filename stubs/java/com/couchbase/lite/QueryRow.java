// Stand-in for Couchbase Lite's QueryRow: one row of a view query.
package com.couchbase.lite;

public class QueryRow {
    private final Database database;
    private final String documentId;

    QueryRow(Database database, String documentId) {
        this.database = database;
        this.documentId = documentId;
    }

    public Document getDocument() {
        return database.getExistingDocument(documentId);
    }
}

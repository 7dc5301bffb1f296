/*
 * Event about account statements, carrying a type constant and an optional list of statements. The
 * sender goes to BaseEvent; the type is set afterwards through the chainable setType.
 */
package com.belbetia.belbetia_service.event;

import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.model.bookings.statements.Statement;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class StatementsEvent extends BaseEvent {

    public static final int REQUESTING_STATEMENTS = 0;
    public static final int STATEMENTS_LIST_UPDATED = 1;
    public static final int NEW_STATEMENT = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {}

    /**
     * Defaults to 0, the same value as REQUESTING_STATEMENTS, whenever setType is never called.
     */
    private int type;
    private List<Statement> statements;

    public StatementsEvent(Object sender) {
        super(sender);
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through the event.
     */
    public StatementsEvent(Object sender, List<Statement> statements) {
        super(sender);
        this.statements = statements;
    }

    public int getType() {
        return type;
    }

    public StatementsEvent setType(@Type int type) {
        this.type = type;
        return this;
    }

    /**
     * Returns void, unlike setType, so it cannot be chained.
     */
    public void setStatements(List<Statement> statements) {
        this.statements = statements;
    }

    public List<Statement> getStatements() {
        return statements;
    }

}

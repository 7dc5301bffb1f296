/*
 * Carries a list of booking statements and related flags as an event tagged by its sender through
 * BaseEvent. The short constructor leaves the list empty, the count zero and no success statement.
 * The full constructor sets all four values, and afterwards only the total count can change.
 */
package com.belbetia.belbetia_app.event.bookings;

import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.model.bookings.statements.Statement;

import java.util.ArrayList;
import java.util.List;

public class UpdateStatementsEvent extends BaseEvent {
    private int totalStatementsCount = 0;

    private List<Statement> statements = new ArrayList<>();
    private Statement successNewStatement;
    private boolean hasRequestedOnce;

    public UpdateStatementsEvent(Object sender) {
        super(sender);
    }

    public UpdateStatementsEvent(Object sender, boolean hasRequestedOnce, int totalStatementsCount, Statement successNewStatement, List<Statement> statements) {
        super(sender);
        this.totalStatementsCount = totalStatementsCount;
        this.successNewStatement = successNewStatement;
        // The given list is stored as passed, so a null argument makes getStatements return null
        // instead of the empty default.
        this.statements = statements;
        this.hasRequestedOnce = hasRequestedOnce;
    }

    public void setTotalStatementsCount(int totalStatementsCount) {
        this.totalStatementsCount = totalStatementsCount;
    }

    public int getTotalStatementsCount() {
        return this.totalStatementsCount;
    }

    public Statement getSuccessStatement() {
        return successNewStatement;
    }

    public List<Statement> getStatements() {
        return statements;
    }

    public boolean hasBeenRequestedOnce() {
        return hasRequestedOnce;
    }
}

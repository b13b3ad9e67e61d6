// Stand-in for the persistence framework's Criteria (com.adventnet, not available): a condition on a column with one
// of the QueryConstants comparators, or two criteria joined by AND / OR.
package com.adventnet.ds.query;

import lombok.Getter;

@Getter
public class Criteria {
    private Column column;
    private Object value;
    private int comparator;
    private boolean caseSensitive = true;
    private boolean negate;
    private Criteria leftCriteria;
    private Criteria rightCriteria;
    private String operator;

    public Criteria(Column column, Object value, int comparator) {
        this(column, value, comparator, true);
    }

    public Criteria(Column column, Object value, int comparator, boolean caseSensitive) {
        this.column = column;
        this.value = value;
        this.comparator = comparator;
        this.caseSensitive = caseSensitive;
    }

    private Criteria(Criteria left, String operator, Criteria right) {
        this.leftCriteria = left;
        this.operator = operator;
        this.rightCriteria = right;
    }

    public Criteria and(Criteria criteria) {
        return new Criteria(this, " AND ", criteria);
    }

    public Criteria or(Criteria criteria) {
        return new Criteria(this, " OR ", criteria);
    }

    public Criteria negate() {
        Criteria negated = leftCriteria == null ? new Criteria(column, value, comparator, caseSensitive)
                : new Criteria(leftCriteria, operator, rightCriteria);
        negated.negate = !negate;
        return negated;
    }

    public void validateInput() {
        if (leftCriteria == null && column == null) {
            throw new IllegalArgumentException("Criteria has no column");
        }
        if ((comparator == QueryConstants.BETWEEN || comparator == QueryConstants.NOT_BETWEEN)
                && !(value instanceof Object[] && ((Object[]) value).length == 2)) {
            throw new IllegalArgumentException("BETWEEN needs two values");
        }
    }

    @Override
    public String toString() {
        return leftCriteria != null ? (negate ? "NOT " : "") + "(" + leftCriteria + operator + rightCriteria + ")"
                : (negate ? "NOT " : "") + column + " [" + comparator + "] " + value;
    }
}

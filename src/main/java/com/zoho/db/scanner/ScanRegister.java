/*
 * Pairs a scanner with its registration priority and orders registrations so that higher
 * priorities come first.
 */
package com.zoho.db.scanner;

import java.util.Objects;

/**
 *
 * Pairs a scanner with the priority it is registered with
 */
class ScanRegister implements Comparable<ScanRegister> {

    int priority;

    Scanner<?> scanner;

    public ScanRegister(int priority, Scanner<?> scanner) {
        this.priority = priority;
        this.scanner = scanner;
    }

    public int priority() {
        return priority;
    }

    @Override
    public int compareTo(ScanRegister scanRegister) {
        // The arguments are swapped to reverse the order: with this at 5 and the other at 1,
        // compare(1, 5) gives -1, so this sorts first.
        int priorityComp = Integer.compare(scanRegister.priority, this.priority); // higher priority first !
        if (priorityComp != 0) {
            return priorityComp;
        }
        // At equal priority, only the same instance compares as 0, so a sorted set keeps two
        // distinct registrations instead of dropping one as a duplicate.
        return this == scanRegister ? 0 : 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ScanRegister that = (ScanRegister) o;
        return priority == that.priority && Objects.equals(scanner, that.scanner);
    }

    @Override
    public int hashCode() {
        return Objects.hash(priority, scanner);
    }
}

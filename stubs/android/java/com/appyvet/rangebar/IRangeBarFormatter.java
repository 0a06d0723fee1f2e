// Stand-in for MaterialRangeBar's IRangeBarFormatter (com.appyvet.rangebar).
package com.appyvet.rangebar;

public interface IRangeBarFormatter {
    String format(String value);
}

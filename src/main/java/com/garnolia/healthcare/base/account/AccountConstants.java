/*
 * Maps account types to stored integer codes and back.
 */
package com.garnolia.healthcare.base.account;

public interface AccountConstants {
    public enum AccountType {
        NONE(-1),
        EMAIL(0),
        ;

        private final int value;
        AccountType(final int newValue) {
            value = newValue;
        }
        /**
         * Scans values() in order; an unknown code such as 5 yields NONE rather than null.
         */
        public static AccountType getValue(final int value) {
            for( AccountType type : values()) {
                if( type.value == value )
                    return type;
            }
            return NONE;
        }
        public int getValue() {
            return value;
        }
    };
}

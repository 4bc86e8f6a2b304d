/*
 * Server response listing what an account still holds before deletion, and hasProperty reports
 * whether any of it is nonzero.
 */
package com.lanrera.zxbook.user.setting.account;

import com.lanrera.network.ServiceBean;

import java.util.List;

@ServiceBean
public class DeleteAccountPrepareInfo {

    public long score;
    public double balance;
    public Credits credits;
    public List<Books> books;

    public boolean hasProperty() {
        // True when score, balance or the credit total is positive, or the book list is non-empty;
        // credits must be non-null here, while books may be null.
        return score > 0 || balance > 0 || credits.totalAmount > 0 || (books != null && books.size() > 0);
    }

    @ServiceBean
    public static class Credits {
        public long totalAmount;
    }

    @ServiceBean
    public static class Books {
        public String bookId;
        public String name;

    }

}

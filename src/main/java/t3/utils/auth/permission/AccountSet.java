package t3.utils.auth.permission;

import java.util.ArrayList;
import java.util.List;

import t3.utils.permission.Account;

/**
 * The user accounts read from a server, in the order they were read.
 */
public class AccountSet {

    private final List<Account> accounts = new ArrayList<>();

    public synchronized void addAccount(Account account) {
        accounts.add(account);
    }

    public synchronized List<Account> getAccounts() {
        return new ArrayList<>(accounts);
    }
}

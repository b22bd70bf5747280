/*
 * Screen-switch requests the member container offers to its child screens.
 */
package com.garnolia.healthcare.fragments.intro.menbers;

public interface MemberViewManager {
    void displayLoginEmail();
    void displayJoinEmail();
    void displayFindId();
    void displayFindPw();
    void displayPrivacy();
    void displayServiceTerm();
}

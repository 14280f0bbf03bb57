package galnofen.android.messaging.impl;

import galnofen.android.App;
import galnofen.android.membership.Member;

/**
 * A member as a message address, with the install and app it is reached at; T is the address
 * type the setters give back.
 */
public abstract class MemberAddress<T extends MemberAddress<T>> {

    private final Member member;
    private String installId;
    private App app;

    /**
     * The member is fixed for the life of the address; install ID and app can be replaced later
     * through the setters.
     */
    protected MemberAddress(Member member, String installId, App app) {
        this.member = member;
        this.installId = installId;
        this.app = app;
    }

    public Member getMember() {
        return member;
    }

    public String getInstallId() {
        return installId;
    }

    public App getApp() {
        return app;
    }

    /**
     * The cast holds only when a subclass names itself as T, e.g. X extends MemberAddress<X>,
     * which lets the setters chain on the subclass type.
     */
    @SuppressWarnings("unchecked")
    public T setInstallId(String installId) {
        this.installId = installId;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setApp(App app) {
        this.app = app;
        return (T) this;
    }
}

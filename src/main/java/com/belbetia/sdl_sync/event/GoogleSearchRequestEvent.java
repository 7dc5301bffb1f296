/*
 * Carries a search string and a linked command number to whoever handles the search, with an
 * optional id. The two-argument constructor leaves id null.
 */
package com.belbetia.sdl_sync.event;

public class GoogleSearchRequestEvent {

    private Integer id;
    private String search;
    private Integer linkedCommand;

    public GoogleSearchRequestEvent(Integer linkedCommand, String search) {
        this.search = search;
        this.linkedCommand = linkedCommand;
    }

    public GoogleSearchRequestEvent(Integer id, Integer linkedCommand, String search) {
        // Delegates so both constructors set search and linkedCommand the same way, then adds the
        // id.
        this(linkedCommand, search);
        this.id = id;
    }

    public String getSearch() {
        return search;
    }

    public Integer getLinkedCommand() {
        return linkedCommand;
    }

    public Integer getId() {
        return id;
    }
}

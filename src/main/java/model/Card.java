/*
 * Holds a card's id, number, bank and owner, all set by its single constructor and read back
 * through getters, with no setters.
 */
package model;

public class Card {
    int id;
    String number, bank, owner;

    public Card(int id, String number, String bank, String owner) {
        this.id = id;
        this.number = number;
        this.bank = bank;
        this.owner = owner;
    }

    public int getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getBank() {
        return bank;
    }

    public String getOwner() {
        return owner;
    }
}

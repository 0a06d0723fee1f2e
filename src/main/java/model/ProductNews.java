package model;

/**
 * A product's news: tag 4 = new, 6 = soon, other values (2 by default) = sale at price.
 */
public class ProductNews {
    Integer price, tag;

    public ProductNews(Integer price) {
        this(price, 2, 2);
    }

    public ProductNews(Integer price, int type, int tag) {
        this.price = price;
        this.tag = tag;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public Integer getTag() {
        return tag;
    }
}

/*
 * Ties a product placed on the canvas to the views that show it and to its transform values, and
 * keeps entries in one static list shared by every instance. An entry is built either as an image
 * entry, with scale, rotate and card-view values, or as a text-and-shape entry, with its text,
 * BYekanTextView and shape View. The static finders look entries up by view, product or text, and
 * disableTouch and enableTouch walk the same list to switch each view's enabled state. An entry
 * takes part in these only after addSetProduct has stored it.
 */
package model;

import android.view.View;
import android.widget.ImageView;

import fonts.BYekanTextView;

import java.util.ArrayList;

public class SetProduct {
    Product product;
    /**
     * Stored as floats, although three constructors take scaleRange as an int and widen it.
     */
    float scaleRange , rotateRange;
    ImageView imageView;
    /**
     * scaleX and scaleY go with imageView, and the CardView pair go with cardView. Each is stored
     * as given; nothing in this class applies them to a view.
     */
    float scaleX, scaleY, scaleXCardView, scaleYCardView;
    View cardView;
    /**
     * The saved placement for a text-and-shape entry. Only setItem fills it; no constructor does.
     */
    ShapeTextProduct item;
    int initial_x , initial_y;
    BYekanTextView textView;
    String text;
    View shapeView;
    /**
     * One list shared by all instances, starting empty; the finders and the touch toggles all read
     * it.
     */
    static ArrayList<SetProduct> setProducts=new ArrayList<>();

    public ShapeTextProduct getItem() {
        return item;
    }

    public void setItem(ShapeTextProduct item) {
        this.item = item;
    }

    public int getInitial_x() {
        return initial_x;
    }

    public void setInitial_x(int initial_x) {
        this.initial_x = initial_x;
    }

    public int getInitial_y() {
        return initial_y;
    }

    public void setInitial_y(int initial_y) {
        this.initial_y = initial_y;
    }

    public SetProduct(Product product, String text, View shapeView, BYekanTextView textView, ImageView imageView) {
        this.product = product;
        this.text = text;
        this.shapeView = shapeView;
        this.textView = textView;
        this.imageView = imageView;
    }

    public SetProduct(int scaleRange, float rotateRange, float scaleX, float scaleY, ImageView imageView, float scaleXCardView, float scaleYCardView,View cardView, Product product) {
        this.scaleRange = scaleRange;
        this.rotateRange = rotateRange;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.imageView = imageView;
        this.scaleXCardView = scaleXCardView;
        this.scaleYCardView = scaleYCardView;
        this.cardView = cardView;
        this.product = product;
    }

    public View getCardView() {
        return cardView;
    }

    public void setCardView(View cardView) {
        this.cardView = cardView;
    }

    public float getScaleXCardView() {
        return scaleXCardView;
    }

    public void setScaleXCardView(float scaleXCardView) {
        this.scaleXCardView = scaleXCardView;
    }

    public float getScaleYCardView() {
        return scaleYCardView;
    }

    public void setScaleYCardView(float scaleYCardView) {
        this.scaleYCardView = scaleYCardView;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public BYekanTextView getTextView() {
        return textView;
    }

    public String getText() {
        return text;
    }

    public View getShapeView() {
        return shapeView;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public static void addSetProduct(SetProduct setProduct){
        setProducts.add(setProduct)   ;
    }
    /**
     * Returns the live list, not a copy, so any change a caller makes to it shows up in every
     * later lookup.
     */
    public static ArrayList<SetProduct> getAllSetProducts(){
        return setProducts;
    }
    public static void clearAllSetProducts(){
         setProducts.clear();
    }
    /**
     * Takes the caller's list by reference, so later addSetProduct calls append to that same list
     * object.
     */
    public static void setAllSetProducts(ArrayList<SetProduct> newSetProducts){
         setProducts=newSetProducts;
    }

    /**
     * Scans in insertion order and returns the first entry whose imageView equals the argument. It
     * returns null when nothing matches or the list is empty, and it skips entries without an
     * imageView. The other findSetProduct overloads work the same way on their own field.
     */
    public static SetProduct findSetProduct(ImageView imageView){
        SetProduct set=null;
        for (int i=0; i< setProducts.size(); i++){
            if (setProducts.get(i).imageView!=null) {
                if (setProducts.get(i).imageView.equals(imageView)) {
                    set = setProducts.get(i);
                    break;
                }
            }
        }
        return set;
    }

    public static SetProduct findSetProduct(BYekanTextView textView){
        SetProduct set=null;
        for (int i=0; i< setProducts.size(); i++){
            if (setProducts.get(i).textView!=null) {
                if (setProducts.get(i).textView.equals(textView)) {
                    set = setProducts.get(i);
                    break;
                }
            }
        }
        return set;
    }

    /**
     * A reference declared as ImageView resolves to the ImageView overload instead. A shape view
     * must be passed with static type View to be matched against shapeView here.
     */
    public static SetProduct findSetProduct(View shapeView){
        SetProduct set=null;
        for (int i=0; i< setProducts.size(); i++){
            if (setProducts.get(i).shapeView!=null) {
                if (setProducts.get(i).shapeView.equals(shapeView)) {
                    set = setProducts.get(i);
                    break;
                }
            }
        }
        return set;
    }


    /**
     * Each entry disables at most one view, chosen in the order imageView, textView, shapeView.
     * The entry whose imageView is the argument is not disabled there; it falls through, so its
     * textView or shapeView, if present, is disabled instead. Example: with entries A (image a)
     * and B (image b), disableTouch(a) disables only b.
     */
    public static void disableTouch(ImageView imageView){
        for (int i=0; i<setProducts.size(); i++){
            if (setProducts.get(i).imageView!=null && !setProducts.get(i).imageView.equals(imageView)) {
                setProducts.get(i).imageView.setEnabled(false);
            }else if (setProducts.get(i).textView!=null) {
                    setProducts.get(i).textView.setEnabled(false);
            }else if (setProducts.get(i).shapeView!=null) {
                setProducts.get(i).shapeView.setEnabled(false);
            }
        }
    }

    /**
     * Same walk with textView checked first, then imageView, then shapeView. The entry holding the
     * given textView falls through to its imageView or shapeView.
     */
    public static void disableTouch(BYekanTextView textView){
        for (int i=0; i<setProducts.size(); i++){
            if (setProducts.get(i).textView!=null && !setProducts.get(i).textView.equals(textView)) {
                setProducts.get(i).textView.setEnabled(false);
            }else
            if (setProducts.get(i).imageView!=null) {
                setProducts.get(i).imageView.setEnabled(false);
            }else
            if (setProducts.get(i).shapeView!=null) {
                setProducts.get(i).shapeView.setEnabled(false);
            }
        }
    }

    /**
     * Same walk with shapeView checked first, then imageView, then textView.
     */
    public static void disableTouch(View shapeView){
        for (int i=0; i<setProducts.size(); i++){
            if (setProducts.get(i).shapeView!=null && !setProducts.get(i).shapeView.equals(shapeView)) {
                setProducts.get(i).shapeView.setEnabled(false);
            }else
            if (setProducts.get(i).imageView!=null) {
                setProducts.get(i).imageView.setEnabled(false);
            }else
            if (setProducts.get(i).textView!=null) {
                setProducts.get(i).textView.setEnabled(false);
            }
        }
    }


    /**
     * Re-enables, for each entry, only the first non-null view among imageView, textView and
     * shapeView. An entry that holds two views gets just one of them back.
     */
    public static void enableTouch(ImageView imageView){
        for (int i=0; i<setProducts.size(); i++){
            if (setProducts.get(i).imageView!=null) {
                setProducts.get(i).imageView.setEnabled(true);
            }else if (setProducts.get(i).textView!=null) {
                setProducts.get(i).textView.setEnabled(true);
            }else if (setProducts.get(i).shapeView!=null) {
                setProducts.get(i).shapeView.setEnabled(true);
            }
        }
        System.out.println("Hello");
    }

    /**
     * Walks the list exactly as the ImageView overload does, in the same order.
     */
    public static void enableTouch(BYekanTextView textView){
        for (int i=0; i<setProducts.size(); i++){
            if (setProducts.get(i).imageView!=null) {
                setProducts.get(i).imageView.setEnabled(true);
            } else if (setProducts.get(i).textView!=null) {
                setProducts.get(i).textView.setEnabled(true);
            }else if (setProducts.get(i).shapeView!=null) {
                setProducts.get(i).shapeView.setEnabled(true);
            }
        }
        System.out.println("Hello");
    }

    /**
     * Matches with Product.equals, so the result depends on how Product defines equality; the
     * first equal entry is returned.
     */
    public static SetProduct findSetProduct(Product product){
        SetProduct set=null;
        for (int i=0; i< setProducts.size(); i++){
            if (setProducts.get(i).product!=null) {
                if (setProducts.get(i).product.equals(product)) {
                    set = setProducts.get(i);
                    break;
                }
            }
        }
        return set;
    }

    /**
     * Compares with String.equals, so matching is case-sensitive. When two entries share a text,
     * only the earlier one is found.
     */
    public static SetProduct findSetProduct(String text){
        SetProduct set=null;
        for (int i=0; i< setProducts.size(); i++){
            if (setProducts.get(i).text!=null) {
                if (setProducts.get(i).text.equals(text)) {
                    set = setProducts.get(i);
                    break;
                }
            }
        }
        return set;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }


    /**
     * An image-only entry: product, card view and the scale values stay null or zero until set.
     */
    public SetProduct(int scaleRange, float rotateRange, ImageView imageView) {
        this.scaleRange = scaleRange;
        this.rotateRange = rotateRange;
        this.imageView = imageView;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public float getScaleRange() {
        return scaleRange;
    }

    public void setScaleRange(float scaleRange) {
        this.scaleRange = scaleRange;
    }

    public float getRotateRange() {
        return rotateRange;
    }

    public void setRotateRange(float rotateRange) {
        this.rotateRange = rotateRange;
    }

    /**
     * A product-only entry with no views, so none of the view-based finders or touch toggles act
     * on it.
     */
    public SetProduct(Product product, int scaleRange, float rotateRange) {
        this.product = product;
        this.scaleRange = scaleRange;
        this.rotateRange = rotateRange;
    }
}

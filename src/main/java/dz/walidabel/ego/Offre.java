/*
 * Data holder for one offer under "Admin Offers": a category that drives filtering and the icon, a
 * display name, and an integer price shown in DA. The no-arg constructor and setters allow
 * Realtime Database mapping.
 */
package dz.walidabel.ego;

public class Offre {
    private String Category, Name;
    private int Price;

    public Offre(String category, String name, int price) {
        Category = category;
        Name = name;
        Price = price;
    }

    public Offre() {

    }

    public String getCategory() {
        return Category;
    }

    public void setCategory(String category) {
        Category = category;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getPrice() {
        return Price;
    }

    public void setPrice(int price) {
        Price = price;
    }
}

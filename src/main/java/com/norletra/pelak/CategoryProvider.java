/*
 * Builds the fixed list of place categories the app offers, each pairing a numeric id with a
 * Persian display name and an English name. loadCategories allocates a fresh ArrayList on every
 * call and fills it in one fixed order, so each caller owns its result and can change it without
 * affecting later calls. Ids are not in numeric order, so a category's position in the list says
 * nothing about its id, and finding one by id means scanning the list.
 */
package com.norletra.pelak;

import com.norletra.pelak.model.CategoryTag;

import java.util.ArrayList;
import java.util.List;

/**
 * Hardcoded category table with nothing fetched. Each call builds 27 new CategoryTag objects, and
 * every id in the list is distinct.
 */
public class CategoryProvider {

    /**
     * Returns the categories in declaration order, from id 157 first to id 22 last. Nothing is
     * cached, so two calls yield the same ids and names but separate CategoryTag instances; match
     * entries by id, not by reference.
     */
    public List<CategoryTag> loadCategories() {
        // A plain ArrayList, so the returned list keeps insertion order and accepts adds and
        // removals.
        List<CategoryTag> categories = new ArrayList<>();
        {
            // Each braced block gives its own scope to the local category variable, so every entry
            // can reuse the same name without a clash.
            CategoryTag category = new CategoryTag();
            // Ids are set explicitly rather than taken from position, so the first entry has id
            // 157, not 0.
            category.setId(157);
            // name holds the Persian display text; it is the field CategoryTag maps to the JSON
            // key "name".
            category.setName("کافی شاپ");
            category.setEnglishName("coffee shop");
            categories.add(category);
        }
        {
            CategoryTag category = new CategoryTag();
            category.setId(51);
            category.setName("گردشگری");
            category.setEnglishName("tourism");
            categories.add(category);
        }
        {
            CategoryTag category = new CategoryTag();
            category.setId(48);
            category.setName("بستنی فروشی");
            category.setEnglishName("ice cream shop");
            categories.add(category);
        }
        {
            CategoryTag category = new CategoryTag();
            category.setId(90);
            category.setName("رستوران");
            category.setEnglishName("restaurant");
            categories.add(category);
        }
        {
            CategoryTag category = new CategoryTag();
            category.setId(117);
            category.setName("کتابفروشی");
            category.setEnglishName("book store");
            categories.add(category);
        }
        {
            CategoryTag category = new CategoryTag();
            category.setId(14);
            category.setName("بیمارستان");
            category.setEnglishName("hospital");
            categories.add(category);
        }
        {
            CategoryTag category = new CategoryTag();
            category.setId(102);
            category.setName("ارگانیک");
            category.setEnglishName("organic");
            categories.add(category);
        }
        {
            CategoryTag category = new CategoryTag();
            category.setId(39);
            category.setName("شام");
            category.setEnglishName("dinner");
            categories.add(category);
        }
        {
            CategoryTag category = new CategoryTag();
            category.setId(40);
            category.setName("نهار");
            category.setEnglishName("lunch");
            categories.add(category);
        }
        {
            CategoryTag category = new CategoryTag();
            category.setId(29);
            category.setName("صبحانه");
            category.setEnglishName("breakfast");
            categories.add(category);
        }
        {
            // Id 181 is the largest in the table and 14 the smallest, so an array indexed directly
            // by id would need 182 slots to cover them all.
            CategoryTag category = new CategoryTag();
            category.setId(181);
            category.setName("عصرونه");
            category.setEnglishName("snack");
            categories.add(category);
        }
        {
            CategoryTag category = new CategoryTag();
            category.setId(67);
            category.setName("فست فود");
            category.setEnglishName("fast food");
            categories.add(category);
        }
        {
            CategoryTag category = new CategoryTag();
            category.setId(64);
            category.setName("سوپرمارکت");
            category.setEnglishName("market");
            categories.add(category);
        }
        {
            CategoryTag category = new CategoryTag();
            category.setId(57);
            category.setName("غذا فروشی");
            category.setEnglishName("delicatessen");
            categories.add(category);
        }
        {
            // This entry and the next share the English name "cosmetics" but keep distinct ids 150
            // and 143, so the English name cannot serve as a unique key.
            CategoryTag category = new CategoryTag();
            category.setId(150);
            category.setName("لوازم بهداشتی");
            category.setEnglishName("cosmetics");
            categories.add(category);
        }
        {
            CategoryTag category = new CategoryTag();
            category.setId(143);
            category.setName("لوازم آرایشی");
            category.setEnglishName("cosmetics");
            categories.add(category);
        }
        {
            CategoryTag category = new CategoryTag();
            category.setId(129);
            category.setName("سوپر میوه");
            category.setEnglishName("fruitmonger");
            categories.add(category);
        }
        {
            CategoryTag category = new CategoryTag();
            category.setId(119);
            category.setName("پوشاک مردانه");
            category.setEnglishName("menswear");
            categories.add(category);
        }
        {
            CategoryTag category = new CategoryTag();
            category.setId(95);
            category.setName("آرایشگاه");
            category.setEnglishName("beauty salon");
            categories.add(category);
        }
        {
            CategoryTag category = new CategoryTag();
            category.setId(84);
            category.setName("تعمیرگاه");
            category.setEnglishName("repair shop");
            categories.add(category);
        }
        {
            CategoryTag category = new CategoryTag();
            category.setId(85);
            category.setName("اتو سرویس");
            category.setEnglishName("service station");
            categories.add(category);
        }
        {
            CategoryTag category = new CategoryTag();
            category.setId(80);
            category.setName("تلفن همراه");
            category.setEnglishName("mobile");
            categories.add(category);
        }
        {
            CategoryTag category = new CategoryTag();
            category.setId(69);
            category.setName("نانوایی");
            category.setEnglishName("bakery");
            categories.add(category);
        }
        {
            CategoryTag category = new CategoryTag();
            category.setId(74);
            category.setName("چاپ و نشر");
            category.setEnglishName("publication");
            categories.add(category);
        }
        {
            CategoryTag category = new CategoryTag();
            category.setId(45);
            category.setName("پوشاک بانوان");
            category.setEnglishName("womenswear");
            categories.add(category);
        }
        {
            CategoryTag category = new CategoryTag();
            category.setId(43);
            category.setName("داروخانه");
            category.setEnglishName("pharmacy");
            categories.add(category);
        }
        {
            // Last entry; a new category goes in its own block with an id not used above, so the
            // ids stay distinct as the class comment states.
            CategoryTag category = new CategoryTag();
            category.setId(22);
            category.setName("گالری هنری");
            category.setEnglishName("art gallery");
            categories.add(category);
        }

        // The caller receives this very list with its 27 entries, not a copy.
        return categories;
    }

}

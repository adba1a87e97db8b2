/*
 * Contract for useful-word categories and their entries, generic over the category type C and the
 * entry type W. Categories and entries are addressed by Long ids, and deletes take either one id
 * or a Set of ids. Update methods take only the fields being changed.
 */
package com.jalnelix.sword.common.util.imedb;

import java.util.List;
import java.util.Set;

/**
 * 常用词的数据库存储接口
 */

public interface UsefulWordStore<C, W> {

    /**
     * BaseImeDatabase.containsCategory treats a null result as no match.
     */
    C getCategoryByName(String name);

    long countCategories();

    void saveCategory(Long categoryId, String name, int order, List<W> contents);

    void updateCategoryName(Long categoryId, String name);

    void updateCategoryOrder(Long categoryId, int order);

    void deleteCategory(Long categoryId);

    void deleteCategories(Set<Long> categoryIds);

    void addContent(Long categoryId, Long contentId, String text, int order, String keywords);

    void updateContentOrder(Long contentId, int order);

    void updateContent(Long contentId, String text, String keywords);

    void deleteContent(Long contentId);

    void deleteContents(Set<Long> contentIds);


}

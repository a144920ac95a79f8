package com.garnorex.bean;

import java.util.List;

/**
 * Products the cloud recommends for a camera model.
 */
public class ProductRecommend {

    private List<Sku> skuList;

    public List<Sku> getSkuList() {
        return skuList;
    }
}

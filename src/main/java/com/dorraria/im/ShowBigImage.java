package com.dorraria.im;

/**
 * 与 ShowBigImageActivity 相同（适配器在缓存命中时以此名称打开大图）
 */
public class ShowBigImage extends ShowBigImageActivity {
}

package com.fenvatra.meiyan.model;

/*前置采购列表实体类*/
public class StorageAdd {
}

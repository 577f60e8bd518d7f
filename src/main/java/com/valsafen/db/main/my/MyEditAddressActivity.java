package com.valsafen.db.main.my;

/**编辑地址*/
public class MyEditAddressActivity {
}

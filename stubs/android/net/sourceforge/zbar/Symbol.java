// Stand-in for ZBar's Symbol: one decoded code.
package net.sourceforge.zbar;

public class Symbol {

    public static final int QRCODE = 64;

    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}

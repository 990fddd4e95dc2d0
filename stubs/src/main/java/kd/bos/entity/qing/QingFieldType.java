// Stand-in for the host platform: the field types of Qing analysis, with their numbers.
package kd.bos.entity.qing;

public enum QingFieldType {
    Int(0), String(1), Number(2), Boolean(3), DateTime(4), Date(5);

    private final int number;

    QingFieldType(int number) {
        this.number = number;
    }

    public int toNumber() {
        return number;
    }
}

/*
 * Plain entity that RandomOffsetBeanDao maps to the columns _id, HOUSE_ID and OFFSET, in the order
 * the full constructor takes them.
 */
package fendevex.sql;

/**
 * One row of the random offset table: the offset kept for a house.
 */
public class RandomOffsetBean {

    private Long id;
    private String houseId;
    /**
     * A primitive int, so it never holds null; the DAO binds it on every write into the NOT NULL
     * column.
     */
    private int offset;

    public RandomOffsetBean() {
    }

    public RandomOffsetBean(Long id, String houseId, int offset) {
        this.id = id;
        this.houseId = houseId;
        this.offset = offset;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}

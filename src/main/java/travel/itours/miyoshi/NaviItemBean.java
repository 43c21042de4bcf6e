/*
 * Plain data holder filled by MyNaviActivity and read by NaviItemBeanAdapter, which uses per for
 * sizes and id for the picture.
 */
package travel.itours.miyoshi;

/**
 * One course or campaign row. beanType 1 is a course and 2 a campaign; rows with blankData 1
 * ignore taps.
 */
public class NaviItemBean {
	public String cource_name;
	public String description;
	public String id;
	public float per;
	public int beanType;
	public int blankData;
}

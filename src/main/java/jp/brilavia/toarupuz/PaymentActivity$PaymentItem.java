/*
 * Plain record of one purchasable item: store product id, display name, image name and price.
 */
package jp.brilavia.toarupuz;

class PaymentItem {
	String purchaseId;
	String displayName;
	String imageName;
	int price;
}

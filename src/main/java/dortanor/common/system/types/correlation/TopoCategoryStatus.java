/*
 * Pairs a category name with a former-impact flag. The name is fixed at construction; the flag can
 * change later.
 */
package dortanor.common.system.types.correlation;

public class TopoCategoryStatus{
    String categoryName;
    boolean formerImpact;

    public TopoCategoryStatus(String categoryName , boolean formerImpact ) {
       setCategoryName(categoryName);
       setFormerImpact(formerImpact);
    }

    private void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setFormerImpact(boolean formerImpact) {
        this.formerImpact = formerImpact;
    }



    public String getCategoryName() {
        return (categoryName);
    }

    private boolean getFormerImpact() {
       return formerImpact ;
    }

    /**
     * Returns null, not false, for a different category; a null argument throws
     * NullPointerException.
     */
    public Boolean getFormerImpactByCateory(String categoryName) {
        if(categoryName.equals(getCategoryName())){
            return getFormerImpact();
        }
        return null;
    }

}

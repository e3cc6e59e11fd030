/*
 * Models a three-level region tree as nested static classes: top-level regions hold city lists,
 * and cities hold district lists. Every level carries a regionId, a regionName and its own
 * selection flag. The types only store and return values and do no lookup or validation. Child
 * lists stay null until set, so any traversal has to null-check each level.
 */
package com.fz.alarmer.fzat.model;

import java.util.List;

public class AddressModel {
    /**
     * Null until setAllRegion is called; the getter returns the stored list itself.
     */
    private List<AllRegionBean> allRegion;

    public List<AllRegionBean> getAllRegion() {
        return allRegion;
    }

    public void setAllRegion(List<AllRegionBean> allRegion) {
        this.allRegion = allRegion;
    }

    /**
     * Top-level node of the tree; its cities are reached through getChildCitys.
     */
    public static class AllRegionBean {
        private List<ChildCitysBean> childCitys;
        private String regionId;
        private String regionName;
        /**
         * Starts false. With an isSelected()/setSelected() pair, bean-introspecting serializers
         * expose this as a property named selected, while field-based ones see isSelected. Setting
         * it on one node never changes the flags of its parent or children.
         */
        private boolean isSelected = false;

        public List<ChildCitysBean> getChildCitys() {
            return childCitys;
        }

        public void setChildCitys(List<ChildCitysBean> childCitys) {
            this.childCitys = childCitys;
        }

        public String getRegionId() {
            return regionId;
        }

        public void setRegionId(String regionId) {
            this.regionId = regionId;
        }

        public String getRegionName() {
            return regionName;
        }

        public void setRegionName(String regionName) {
            this.regionName = regionName;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        /**
         * Second level of the tree, nested inside AllRegionBean, with its own district list and
         * selection flag.
         */
        public static class ChildCitysBean {
            private List<ChildDistrictsBean> childDistricts;
            private String regionId;
            private String regionName;
            private boolean isSelected = false;

            public List<ChildDistrictsBean> getChildDistricts() {
                return childDistricts;
            }

            public void setChildDistricts(List<ChildDistrictsBean> childDistricts) {
                this.childDistricts = childDistricts;
            }

            public String getRegionId() {
                return regionId;
            }

            public void setRegionId(String regionId) {
                this.regionId = regionId;
            }

            public String getRegionName() {
                return regionName;
            }

            public void setRegionName(String regionName) {
                this.regionName = regionName;
            }

            public boolean isSelected() {
                return isSelected;
            }

            public void setSelected(boolean selected) {
                isSelected = selected;
            }

            /**
             * Leaf level. It has no child list, only an id, a name and a selection flag that
             * starts false.
             */
            public static class ChildDistrictsBean {
                private String regionId;
                private String regionName;
                private boolean isSelected = false;

                public String getRegionId() {
                    return regionId;
                }

                public void setRegionId(String regionId) {
                    this.regionId = regionId;
                }

                public String getRegionName() {
                    return regionName;
                }

                public void setRegionName(String regionName) {
                    this.regionName = regionName;
                }

                public boolean isSelected() {
                    return isSelected;
                }

                public void setSelected(boolean selected) {
                    isSelected = selected;
                }
            }
        }
    }
}

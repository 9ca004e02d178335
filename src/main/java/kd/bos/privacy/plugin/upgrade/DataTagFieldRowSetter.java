/*
 * Copies the descriptive values of one data-tag template row onto a DynamicObject. fill reads
 * twelve values from the wrapper, and each setter writes one property straight into the wrapped
 * object, so the object changes call by call and nothing is validated or converted.
 */
package kd.bos.privacy.plugin.upgrade;

import kd.bos.dataentity.entity.DynamicObject;

public class DataTagFieldRowSetter {

    /**
     * Target row, held by reference and changed in place, so the caller sees every value written.
     */
    private DynamicObject object;
    public DataTagFieldRowSetter(DynamicObject object){
        this.object=object;
    }

    /**
     * Titles map to the *_desc and *_name properties and the field key to ffield_ident; the route
     * goes to approute, the only target property without the f prefix.
     */
    public void fill(TplDataTagFieldRowWarpper warpper){
        this.setFieldTitle(warpper.getFieldTitle());
        this.setTableName(warpper.getTableName());
        this.setFieldType(warpper.getFieldType());
        this.setFieldName(warpper.getFieldName());
        this.setFieldKey(warpper.getFieldKey());
        this.setEntityTitle(warpper.getEntityTitle());
        this.setEntityNumber(warpper.getEntityNumber());
        this.setCloudNumber(warpper.getCloudNumber());
        this.setAppTitle(warpper.getAppTitle());
        this.setAppRoute(warpper.getAppRoute());
        this.setAppNumber(warpper.getAppNumber());
        this.setCloudTitle(warpper.getCloudTitle());
    }


    private void addValue(String propName,Object propValue){
        object.set(propName,propValue);
    }

   public void setEntityNumber(Object entityNumber){
        addValue("fentity_number",entityNumber);
   }
   public void setAppRoute(Object route){
        addValue("approute",route);
   }
   public void setAppNumber(Object appNumber){
        addValue("fapp_number",appNumber);
   }
   public void setCloudNumber(Object cloudNumber){
        addValue("fcloud_number",cloudNumber);
   }
   public void setFieldKey(Object fieldKey){
        addValue("ffield_ident",fieldKey);
   }
   public void setFieldName(Object fieldName){
        addValue("ffield_name",fieldName);
   }
   public void setFieldType(Object fieldType){
        addValue("ffield_type",fieldType);
   }
   public void setTableName(Object tableName){
        addValue("ftable_name",tableName);
   }
   public void setFieldTitle(Object fieldDesc){
        addValue("ffield_desc",fieldDesc);
   }
  public void  setEntityTitle(Object entityName){
        addValue("fentity_name",entityName);
  }
  public void  setAppTitle(Object appName){
        addValue("fapp_name",appName);
  }
  public void  setCloudTitle(Object cloudName){
        addValue("fcloud_name",cloudName);
  }

}

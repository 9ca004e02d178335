/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.mservice.svc.picture;


public interface IPictureField {

}

package de.norrolio.adminclient.parameter.businessmodel;

import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.logging.XjLog;
import de.norrolio.signplus.client.businessModel.PropertyHandler;
import de.norrolio.signplus.client.utils.MsgBox;
import de.norrolio.signplus.client.utils.SP_Exception;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * simple archive import/export manager
 * to export/import parameter configuration into/from zip archive 
 * 
 */
public class ParamAdmin_ExportImportManager {

   /**
    * Both handles are fetched once, when the class is loaded, so the main window must exist before
    * this class is first used.
    */
   private final static ConfigurationWorkspace workspace = Admin_MainWindow.getACInstance().getConfigurationWorkspace();
   private static final PropertyHandler ph = Admin_MainWindow.getACInstance().getWorkspace().ph;
   private static XjLog logger = XjLog.getLogger(ParamAdmin_ExportImportManager.class);
   
   public static final String CLASS_NAME = "ParamAdmin_ExportImportManager";
   /**
    * A lone "*" in the machine, component or instance name is replaced by this placeholder in
    * archive paths, presumably because "*" is a poor file name character. Import maps it back. A
    * real name equal to the placeholder would also come back as "*".
    */
   public static final String ASTERISK_PLACEHOLDER = ph.getProperty("Message.Placeholder.Asterisk", CLASS_NAME);

   public static final String PATH_SEPARATOR = "/";
   public static final String EXTENSION_SEPARATOR = ".";
   public static final String COMMON_CONFIGURATION_DATA_PREFIX = "C";
   public static final String PRIVATE_CONFIGURATION_DATA_PREFIX = "P";

   /**
    * Creates manager
    */
   public ParamAdmin_ExportImportManager() {
   }

   /**
    * export existing workspace to zip archive
    * 
    * @param addressMap - list of address map items to export
    * @param configurationElements - list of configuration elements to export
    * @param exportFile - export file
    */
   public void exportWorkspace(Collection<AddressMapItem> addressMap, Hashtable<String, ConfigurationElement> configurationElements, File exportFile) {

       logger.debug("Exporting workspace into " + exportFile.getAbsolutePath());

       // Returns only when both are null. If just one is null, the copy or loop below throws a
       // NullPointerException, which the IOException handler does not catch.
       if ((addressMap == null) && (configurationElements == null)) {
           logger.info("Nothing to export");
           return;
       }

       ZipOutputStream zos = null;
       // Starts as a copy of all elements. Each element written through an address map item is
       // removed, and the rest are written afterwards with no path.
       Hashtable<String, ConfigurationElement> unusedConfigurationElements = new Hashtable<String, ConfigurationElement>(configurationElements);
       try {
           if (exportFile.exists()) {
               int result = MsgBox.showConfirmDialog(null, ph.getProperty("Message.FileExists", CLASS_NAME), JOptionPane.OK_CANCEL_OPTION);
               if (result != JOptionPane.OK_OPTION) {
                   logger.debug("Export to existing file is cancelled by user");
                   return;
               }
           }

           // Overwrites the existing file only after the user confirmed above.
           zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(exportFile)));

           for (AddressMapItem addressMapItem : addressMap) {
               exportLinkedConfigElements(configurationElements, addressMapItem, zos, unusedConfigurationElements);
           }
           // exporting unused configuration elements
           for (Map.Entry<String, ConfigurationElement> ce : unusedConfigurationElements.entrySet()) {
               // With a null address map item the entry has no directory part, e.g. "/42.P102",
               // and is always marked private.
               writeToZip(null, ce.getValue(), zos, false);
           }
       } catch (IOException e) {
           logger.error("Error while exporting workspace:", e);
       } finally {
           if (zos != null) {
               try {
                   zos.close();
               } catch (Exception fle) {
                   logger.error("Error while closing archive:", fle);
               }
           }
       }

   }

   /**
    * replace asterisk by its placeholder
    * 
    * @param value - string to replace in
    * @return string with placeholder instead of asterisk
    */
   private String replaceAsterisk(String value) {
       String rv = value;
       if (value.equals("*")) {
           rv = ASTERISK_PLACEHOLDER;
       }
       return rv;
   }

   /**
    * replace asterisk placeholder by asterisk
    * 
    * @param value - string to replace in
    * @return string with asterisk instead of placeholder
    */
   private String replaceAsteriskPlaceholder(String value) {
       String rv = value;
       if (value.equals(ASTERISK_PLACEHOLDER)) {
           rv = "*";
       }
       return rv;
   }

   /**
    * export linked (shared and personal) configuration elements
    * 
    * @param configurationElements list of all configuration elements
    * @param addressMapItem address map item
    * @param zos archive to export to
    * @param unusedConfigurationElements list of configuration elements that have not beed exported
    * @throws IOException
    */
   private void exportLinkedConfigElements(Hashtable<String, ConfigurationElement> configurationElements,
           AddressMapItem addressMapItem, ZipOutputStream zos, Hashtable<String, ConfigurationElement> unusedConfigurationElements) throws IOException {
       // An element linked as private and as common by several items gets one archive entry per
       // link.
       if (addressMapItem.privateElement != null) {
           ConfigurationElement ce = configurationElements.get(addressMapItem.privateElement);
           if (ce != null) {
               writeToZip(addressMapItem, ce, zos, false);
               unusedConfigurationElements.remove(ce.id);
           }
       }
       if (addressMapItem.commonElement != null) {
           ConfigurationElement ce = configurationElements.get(addressMapItem.commonElement);
           if (ce != null) {
               writeToZip(addressMapItem, ce, zos, true);
               unusedConfigurationElements.remove(ce.id);
           }
       }
   }

   /**
    * write configuration element value to archive
    * 
    * @param addressMapItem address map item
    * @param configurationElement configuration element to export
    * @param zos archive to export to
    * @param sharedData is configuration element shared
    * @throws IOException
    */
   private void writeToZip(AddressMapItem addressMapItem, ConfigurationElement configurationElement, ZipOutputStream zos, boolean sharedData) throws IOException {

       if (configurationElement != null) {
           String fullPath = getFullPath(addressMapItem, configurationElement, sharedData);
           ZipEntry ze = new ZipEntry(fullPath);
           zos.putNextEntry(ze);
           String value = configurationElement.value;
           // Always written as UTF-8. importWorkspace reads entries back with the UTF-8 default.
           byte[] valueBytes = value.getBytes("UTF-8");
           zos.write(valueBytes, 0, valueBytes.length);
       }
   }

   /**
    * get full path to archived file
    * 
    * @param addressMapItem address map item
    * @param configurationElement configuration element
    * @param sharedData is configuration elements shared
    * @return full path to the archived file
    */
   private String getFullPath(AddressMapItem addressMapItem, ConfigurationElement configurationElement, boolean sharedData) {
       // Gives entry names like "m/comp/inst/file/<id>.C<type>". The extension carries the
       // common/private flag and the element type, which import parses back.
       StringBuilder fullPath = convertToPath(addressMapItem);
       fullPath.append(PATH_SEPARATOR);
       StringBuilder elementTypeName = getElementTypeName(configurationElement, sharedData);
       StringBuilder fileName = convertToFileName(configurationElement, elementTypeName);

       fullPath.append(fileName);
       return fullPath.toString();
   }

   /**
    * convert address map item to path string
    * 
    * @param addressMapItem address map item
    * @return string builder containing file path
    */
   private StringBuilder convertToPath(AddressMapItem addressMapItem) {
       StringBuilder path = new StringBuilder();

       if (addressMapItem != null) {
           path.append(replaceAsterisk(addressMapItem.machine));
           path.append(PATH_SEPARATOR);
           path.append(replaceAsterisk(addressMapItem.component));
           path.append(PATH_SEPARATOR);
           // Only machine, component and instance get the asterisk placeholder. The file name is
           // written as it is.
           path.append(replaceAsterisk(addressMapItem.instance));
           path.append(PATH_SEPARATOR);
           path.append(addressMapItem.file);
       }
       return path;
   }

   /**
    * get full element type (handling prefix and type number)
    * 
    * @param configurationElement configuration element
    * @param sharedData is configuration elements shared
    * @return string builder containing element type
    */
   private StringBuilder getElementTypeName(ConfigurationElement configurationElement, boolean sharedData) {
       StringBuilder typeName = new StringBuilder();

       if (sharedData) {
           typeName.append(COMMON_CONFIGURATION_DATA_PREFIX);
       } else {
           typeName.append(PRIVATE_CONFIGURATION_DATA_PREFIX);
       }

       typeName.append(configurationElement.elementType);

       return typeName;
   }

   /**
    * convert configuration element parameters to archived file name
    * 
    * @param configurationElement configuration element
    * @param fullTypeName full element type
    * @return full file name
    */
   private StringBuilder convertToFileName(ConfigurationElement configurationElement, StringBuilder fullTypeName) {
       StringBuilder fileName = new StringBuilder();
       fileName.append(configurationElement.id);
       fileName.append(EXTENSION_SEPARATOR);
       fileName.append(fullTypeName);

       return fileName;
   }

   /**
    * import workspace from zip archive
    * 
    * @param archive zip archive to import
    * @throws SP_Exception
    */
   public void importWorkspace(final File archive) throws SP_Exception {

       logger.debug("Importing " + archive.getAbsolutePath() + " to the workspace");

       ZipInputStream zis = null;

       // map for reconstructing links, key - configuration element name (base name of the archived file
       // <machine>/<component>/<instance>/<file>/<id>.<C|P><elementType>), value - new ConfigurationElement Id
       HashMap<String, String> mapFiles = new HashMap<String, String>();

       try {
           // Clears the workspace first, then rolls back on read failure, so import replaces
           // everything except the topography.
           workspace.removeAllExceptTopography();

           zis = new ZipInputStream(new FileInputStream(archive));
           ZipEntry ze;
           while ((ze = zis.getNextEntry()) != null) {
               // Directory entries end with a separator and are skipped.
               if (isFileName(ze.getName())) {
                   AddressMapItem addressMapItem = convertToAddressMapItem(ze.getName());
                   String key = ze.getName();
                   String ceid = getConfigurationElementName(ze.getName());
                   String elementId = mapFiles.get(ceid);
                   if (elementId == null) {
                       elementId = getNewElementId();
                       mapFiles.put(ceid, elementId);
                   }
                   ConfigurationElement ceNew = readConfigurationElement(zis, elementId, getConfigurationElementType(key), null);
                   if (addressMapItem != null) {
                       // The handling type comes from the "C"/"P" extension prefix. An entry
                       // without a path yields no address map item and only the element itself is
                       // imported.
                       if (getConfigurationElementHandlingType(key) == ConfigurationElementHandlingType.COMMON) {
                           addressMapItem.commonElement = elementId;
                       } else {
                           addressMapItem.privateElement = elementId;
                       }
                       workspace.modifyAddressMapItems(Arrays.asList(new AddressMapItem[] { addressMapItem }));
                   }

                   // A second entry for the same exported element maps to the same new id. Only
                   // its first copy is stored, but its link is still added above.
                   if (configurationElementExists(elementId)) {
                       logger.debug("Configuration element " + ze.getName() + " already exists, skipped;");
                   } else {
                       // Elements of type 101 only get their links created and are never stored as
                       // elements.
                       if (ceNew.elementType != ConfigurationElement.ELEMENT_TYPE_TOPOGRAPHY) {
                           workspace.modifyConfigurationElements(Arrays.asList(new ConfigurationElement[] { ceNew }));
                       }
                       logger.debug("New configuration element found in the archive: name=" + ze.getName() + ";");
                   }

               }
               zis.closeEntry();
           }
       } catch (IOException | IllegalArgumentException e) {
           logger.error("Error while importing configuration: ", e);
           workspace.rollbackChanges();
           throw new SP_Exception(0, "Cannot import configuration");
       } finally {
           if (zis != null) {
               try {
                   zis.close();
               } catch (Exception fle) {
                   logger.error("Error while closing archive:", fle);
               }
           }
       }

   }

   /**
    * check if configuration element exist in a workspace
    * 
    * @param elementId configuration element id
    * @return true if the element already exists, false otherwise
    */
   private boolean configurationElementExists(String elementId) {
       long numOfCfgElem = workspace.getConfigurationElements().values().stream().filter(s -> s.id.equals(elementId)).count();
       return numOfCfgElem > 0;
   }

   /**
    * reconstruct address map item from the file path
    * 
    * @param fileName full file name
    * @return address map item
    */
   private AddressMapItem convertToAddressMapItem(String fileName) {
       AddressMapItem addressMapItem = null;

       String path = FilenameUtils.getPath(fileName);
       if (path.length() != 0) {
           String[] pathComponents = path.split(PATH_SEPARATOR);
           // Only paths of exactly machine/component/instance/file are accepted. Other depths are
           // logged and the entry gets no address map item.
           if (pathComponents.length == 4) {
               AddressMapAttributeSet addressMapItemAtributes = new AddressMapAttributeSet(pathComponents[3], replaceAsteriskPlaceholder(pathComponents[0]),
                       replaceAsteriskPlaceholder(pathComponents[1]), replaceAsteriskPlaceholder(pathComponents[2]), getConfigurationElementHandlingType(fileName));
               addressMapItem = getAddressMapItem(addressMapItemAtributes);
           } else {
               logger.error("Incorrect path " + fileName + ": can not reconstruct address map item");
           }
       }
       return addressMapItem;
   }

   /**
    * check if the map entry is just directory and not file
    * 
    * @param fileName - name of map entry
    * @return true if map entry is not a directory
    */
   private boolean isFileName(String fileName) {
       return (fileName != null && !fileName.equals(FilenameUtils.getFullPath(fileName)));
   }

   /**
    * get file name part of the full row path
    * 
    * @param fullPath - full row path
    * @return simple file name
    */
   private String getFileName(String fullPath) {
       return FilenameUtils.getName(fullPath);
   }

   /**
    * get configuration element name without path and extension
    * 
    * @param fileName - full row path
    * @return simple file name
    */
   private String getConfigurationElementName(String fileName) {
       return FilenameUtils.getBaseName(fileName);
   }

   /**
    * get configuration element type
    * 
    * @param fullPath full file path
    * @return element type number taken from the file extension
    */
   private int getConfigurationElementType(String fullPath) {
       // "C102" and "P102" both give 102. An extension without a digit part fails in parseInt.
       String ceTypeStr = FilenameUtils.getExtension(fullPath);
       if (ceTypeStr.startsWith(COMMON_CONFIGURATION_DATA_PREFIX)) {
           ceTypeStr = ceTypeStr.substring(COMMON_CONFIGURATION_DATA_PREFIX.length());
       } else if (ceTypeStr.startsWith(PRIVATE_CONFIGURATION_DATA_PREFIX)) {
           ceTypeStr = ceTypeStr.substring(PRIVATE_CONFIGURATION_DATA_PREFIX.length());
       }
       return Integer.parseInt(ceTypeStr);
   }

   /**
    * get configuration element handling type (private vs. common) from full path
    * 
    * @param fullPath full file path
    * @return private or common handling type
    */
   private ConfigurationElementHandlingType getConfigurationElementHandlingType(String fullPath) {
       ConfigurationElementHandlingType ceHandlingType = ConfigurationElementHandlingType.PRIVATE;

       String ceTypeStr = FilenameUtils.getExtension(fullPath);
       if (ceTypeStr.startsWith(COMMON_CONFIGURATION_DATA_PREFIX)) {
           ceHandlingType = ConfigurationElementHandlingType.COMMON;
       }

       return ceHandlingType;
   }

   /**
    * read file to configuration element
    * 
    * @param physicalFile stream to read the file from
    * @param elementId element ID
    * @param elementType element type
    * @param encoding file encoding
    * @return configuration element
    */
   private ConfigurationElement readConfigurationElement(InputStream physicalFile, String elementId, int elementType, String encoding) {
       ConfigurationElement configurationElement = null;
       // A null encoding means UTF-8. If reading fails, null is returned and callers dereferencing
       // it will fail.
       if (encoding == null) {
           encoding = "UTF-8";
       }
       try {
           String value = IOUtils.toString(physicalFile, encoding);
           // Reads the rest of the current zip entry only, since ZipInputStream ends at the entry
           // boundary.
           configurationElement = new ConfigurationElement(value.length());
           configurationElement.value = value;
           configurationElement.id = elementId;
           configurationElement.elementType = elementType;
       } catch (IOException e) {
           logger.error("Error reading configuration element: ", e);
       }
       return configurationElement;
   }

   /**
    * get list of files with specific extensions inside the archive
    * 
    * @param archive - archive containing files
    * @param extensions - extensions of files to be listed
    * @return list of files with specific extensions
    */
   public ArrayList<String> listArchivedFiles(File archive, List<String> extensions) {
       ArrayList<String> result = new ArrayList<String>();
       ZipInputStream zis = null;
       try {
           zis = new ZipInputStream(new FileInputStream(archive));

           ZipEntry ze;
           while ((ze = zis.getNextEntry()) != null) {
               String fileName = ze.getName();
               // Only the entry name is lowercased, so the extensions list must be given in
               // lowercase.
               if (isFileName(fileName) && extensions.contains(FilenameUtils.getExtension(fileName.toLowerCase()))) {
                   result.add(fileName);
               }
               zis.closeEntry();
           }
       } catch (Exception e) {
           logger.error("Error reading archive: ", e);
       } finally {
           if (zis != null) {
               try {
                   zis.close();
               } catch (Exception fle) {
                   logger.error("Error while closing archive:", fle);
               }
           }
       }
       return result;
   }

   /**
    * import archive to workspace
    * 
    * @param archive - archive containing files to import
    * @param fileNames - import of which files is required
    * @param addressMapItemAttributeSets - list of attribute sets for inserting into Topography explorer window
    *           (null if configuration shouldn't be imported)
    * @param encoding - input file character encoding
    * @throws SP_Exception
    */
   public void importArchive(File archive, List<String> fileNames, List<AddressMapAttributeSet> addressMapItemAttributeSets, String encoding) throws SP_Exception {
       boolean rollback = false;
       ArrayList<AddressMapItem> addressMapItemsToModify = new ArrayList<AddressMapItem>();
       ArrayList<ConfigurationElement> configurationElementsToModify = new ArrayList<ConfigurationElement>();
       ZipInputStream zis = null;
       int conflictsCount = 0;
       try {
           // Unlike importWorkspace, changes are collected in lists and applied only at the end,
           // after any conflict confirmation.
           zis = new ZipInputStream(new FileInputStream(archive));

           ZipEntry ze;

           while ((ze = zis.getNextEntry()) != null) {

               String fullPath = ze.getName();

               if (fileNameMatches(fullPath, fileNames)) {
                   String elementId = getNewElementId();
                   String fileName = getFileName(fullPath);
                   // File names longer than 40 characters stop the whole import. Nothing collected
                   // is applied; the workspace is rolled back.
                   if (fileName.length() > 40) {
                       MsgBox.showConfirmDialog(
                               null,
                               MessageFormat.format(ph.getProperty("Message.FileNameIsTooLong", CLASS_NAME),
                                       new String[] { fileName, "40" }), JOptionPane.DEFAULT_OPTION);
                       rollback = true;
                       break;
                   }
                   // Plain file imports always create elements of type 102.
                   ConfigurationElement ceNew = readConfigurationElement(zis, elementId, ConfigurationElement.ELEMENT_TYPE_CONFIGURATION_DATA, encoding);
                   
                   // A file containing a non-breaking space is reported and skipped. The rest of
                   // the archive is still imported.
                   if(nbspCheckEnabled(fileName) && containsNbsp(ceNew.value)){
                   		logger.debug("Non-breaking spaces (0x00A0) are not allowed by default.  You can set ParamAdmin_Editor.NbspCheck.Enabled = 0 in SignBase.properties at your own risk.");
        				MsgBox.showConfirmDialog(null, 
       							MessageFormat.format(Admin_MainWindow.getACInstance().getWorkspace().ph.getProperty("Message.ContainsNbsp", CLASS_NAME), 
       									new String[] { fileName }), JOptionPane.DEFAULT_OPTION);
                   }else {
                       if (addressMapItemAttributeSets != null) {
                           // Every attribute set is pointed at this file name, so one set of
                           // attributes is reused for every selected file.
                           updateFileName(addressMapItemAttributeSets, fileName);
                           for (AddressMapAttributeSet addressMapItemAttributeSet : addressMapItemAttributeSets) {
                               boolean conflictFound = workspace.checkForConflicts(addressMapItemAttributeSet, elementId);
                               if (conflictFound) {
                                   conflictsCount++;
                               }
                               AddressMapItem addressMapItem = getAddressMapItem(addressMapItemAttributeSet);
                               if (ConfigurationElementHandlingType.COMMON.getId().equals(addressMapItemAttributeSet.getAttributeValue(AddressMapAttribute.ELEMENT_HANDLING))) {
                                   addressMapItem.commonElement = elementId;
                               } else {
                                   addressMapItem.privateElement = elementId;
                                   // Private links also get the best matching common element of
                                   // the workspace, looked up before this import is applied.
                                   addressMapItem.commonElement = workspace.findBestMatchingCommonElement(addressMapItem);
                               }
                               addressMapItemsToModify.add(addressMapItem);
                           }
                       }
                       configurationElementsToModify.add(ceNew);
                   }
               }
               zis.closeEntry();
           }
       } catch (IOException | IllegalArgumentException e) {
           rollback = true;
           logger.error("Error while reading archive: ", e);
           // The rollback in finally runs before the exception leaves the method.
           throw new SP_Exception(0, "Cannot import file");
       } finally {
           if (zis != null) {
               try {
                   zis.close();
               } catch (Exception fle) {
                   logger.error("Error while closing archive:", fle);
               }
           }
           if (rollback) {
               workspace.rollbackChanges();
           }
       }

       // Conflicts are only counted. The user chooses to drop the whole import or apply all of it,
       // conflicts included.
       if ((conflictsCount != 0)
               && (MsgBox.showConfirmDialog(null, MessageFormat.format(ph.getProperty("Message.ConflictsFound", CLASS_NAME), new String[] { conflictsCount + "" }),
                       JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)) {
           workspace.rollbackChanges();
       } else {
           workspace.modifyConfigurationElements(configurationElementsToModify);
           workspace.modifyAddressMapItems(addressMapItemsToModify);
       }
   }

   /**
    * check if the non-breaking spaces (0x00A0) check is enabled for the file
    * 
    * @param fileName
    * 			name of the configuration element
    * @return
    * 			true if check needed, false otherwise
    */
   protected boolean nbspCheckEnabled(String fileName) {
       boolean doNbspCheck = (Boolean) ph.getProperty("ParamAdmin_Editor.NbspCheck.Enabled", 0, null);
       if (!doNbspCheck){
           return false;
       } else {
    	   String nbspExtensions = ph.getProperty("ParamAdmin_Editor.FormatLimit.NbspCheck.Extensions", null).toLowerCase();
           List<String> ffList_ = new ArrayList<String>(Arrays.asList(nbspExtensions.split(", *")));
           String ext = FilenameUtils.getExtension(fileName);
           // Unlike the editor filter, the extension is taken from the file name here and compared
           // without lowercasing.
           return (ext != null && ext.length() > 0 && ffList_.contains(ext));
       }
   }
   
	/**
	 * check if text contains prohibited non-breaking spaces (0x00A0)
	 * 
	 * @param text
	 * 			document text to analyze
	 * @return
	 * 			true if non-breaking spaces (0x00A0) found
	 */
	protected boolean containsNbsp(String text) {
		return (text.indexOf("\u00A0") > -1);
	}

   /**
    * check if full path is equal to one of the given file names
    * 
    * @param fullPath - full path
    * @param fileNames - list of full paths to match
    * @return true if full path matches to one of file names
    */
   protected boolean fileNameMatches(String fullPath, List<String> fileNames) {
       for (String fileSequence : fileNames) {
           if (fullPath.equals(fileSequence)) {
               return true;
           }
       }
       return false;
   }

   /**
    * update file names to trimmed file name
    * 
    * @param addressMapItemAttributeSets - list of attribute sets to set into
    * @param fileName - trimmed file name
    */
   private void updateFileName(List<AddressMapAttributeSet> addressMapItemAttributeSets, String fileName) {
       addressMapItemAttributeSets.forEach(s -> s.setAttributeValue(AddressMapAttribute.FILE, fileName));
   }

   /**
    * get address map item matching to attribute set or create new one
    * 
    * @param addressMapItemAttributes - attribute set to match
    * @return address map item
    */
   private AddressMapItem getAddressMapItem(AddressMapAttributeSet addressMapItemAttributes) {
       // Reuses an existing item with matching attributes, so imported links can replace links
       // already on it.
       AddressMapItem addressMapItem = workspace.lookupAddressMapItem(addressMapItemAttributes);
       if (addressMapItem == null) {
           addressMapItem = new AddressMapItem();
           addressMapItem.file = addressMapItemAttributes.getAttributeValue(AddressMapAttribute.FILE);
           addressMapItem.machine = addressMapItemAttributes.getAttributeValue(AddressMapAttribute.MACHINE);
           addressMapItem.component = addressMapItemAttributes.getAttributeValue(AddressMapAttribute.INSTANCE_TYPE);
           addressMapItem.instance = addressMapItemAttributes.getAttributeValue(AddressMapAttribute.INSTANCE);
           addressMapItem.id = getNewElementId();
       }
       return addressMapItem;
   }

   /**
    * get new ID for ConfigurationElement
    * 
    * @return new ID
    */
   private String getNewElementId() {
       return Admin_MainWindow.getACInstance().getConfigurationWorkspace().getUniqueID();
   }
}

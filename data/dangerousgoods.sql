-- The substances database that ships as src/main/assets/dangerousgoods.db; see the README.
CREATE TABLE version (xmlHash TEXT);
INSERT INTO version VALUES ('2025-1');

-- The first 39 columns stay in the order that the ADN layout of fillDocument reads by position.
CREATE TABLE substances (
  id INTEGER PRIMARY KEY, type INTEGER, unno INTEGER,
  name_nl TEXT, name_de TEXT, name_fr TEXT, name_en TEXT,
  tableA INTEGER, tableC INTEGER,
  class TEXT, classification TEXT, packaginggroup TEXT, numberofbluecones INTEGER,
  textonbill_nl TEXT, textonbill_de TEXT, textonbill_fr TEXT, textonbill_en TEXT,
  textonbillpro_nl TEXT, textonbillpro_de TEXT, textonbillpro_fr TEXT, textonbillpro_en TEXT,
  textonbillprolabels TEXT,
  transportname_nl TEXT, transportname_de TEXT, transportname_fr TEXT, transportname_en TEXT,
  quantity_limited TEXT, quantity_excepted TEXT,
  typeoftankvessel TEXT, cargotankdesign TEXT, cargotanktype TEXT, openingpressure TEXT,
  maximumdegreeoffilling TEXT, relativedensity TEXT, typeofsamplingdevice TEXT,
  pumproombelowdeckpermitted INTEGER, temperatureclass TEXT, explosiongroup TEXT,
  antiexplosionprotectionrequired TEXT,
  name_dk TEXT, name_tr TEXT, vehiclefortankcarriage TEXT, transportcategory TEXT,
  tunnelrestrictioncode TEXT, hazardidentificationno TEXT,
  textonbill_dk TEXT, textonbill_tr TEXT, textonbillpro_dk TEXT, textonbillpro_tr TEXT,
  transportname_dk TEXT, transportname_tr TEXT);

INSERT INTO substances VALUES
  (1, 1, 1203, 'Benzine', 'Benzin', 'Essence', 'Motor spirit', 1, 1, '3', 'F1', 'II', 1,
   'UN 1203 BENZINE, 3, II', 'UN 1203 BENZIN, 3, II', 'UN 1203 ESSENCE, 3, II', 'UN 1203 MOTOR SPIRIT, 3, II',
   'UN 1203 BENZINE, 3, II, (D/E)', 'UN 1203 BENZIN, 3, II, (D/E)', 'UN 1203 ESSENCE, 3, II, (D/E)', 'UN 1203 MOTOR SPIRIT, 3, II, (D/E)',
   '3', 'BENZINE', 'BENZIN', 'ESSENCE', 'MOTOR SPIRIT', '1 L', 'E2',
   'N', '2', '3', '50', '97', '0.68-0.72', '2', 1, 'T3', 'II A', 'yes',
   'Motorbenzin', 'Motor benzini', 'FL', '2', 'D/E', '33',
   'UN 1203 MOTORBENZIN, 3, II', 'UN 1203 MOTOR BENZİNİ, 3, II', 'UN 1203 MOTORBENZIN, 3, II, (D/E)', 'UN 1203 MOTOR BENZİNİ, 3, II, (D/E)',
   'MOTORBENZIN', 'MOTOR BENZİNİ'),
  (2, 1, 1090, 'Aceton', 'Aceton', 'Acétone', 'Acetone', 1, 0, '3', 'F1', 'II', 0,
   'UN 1090 ACETON, 3, II', 'UN 1090 ACETON, 3, II', 'UN 1090 ACÉTONE, 3, II', 'UN 1090 ACETONE, 3, II',
   'UN 1090 ACETON, 3, II, (D/E)', 'UN 1090 ACETON, 3, II, (D/E)', 'UN 1090 ACÉTONE, 3, II, (D/E)', 'UN 1090 ACETONE, 3, II, (D/E)',
   '3', 'ACETON', 'ACETON', 'ACÉTONE', 'ACETONE', '1 L', 'E2',
   NULL, NULL, NULL, NULL, NULL, NULL, NULL, 0, NULL, NULL, NULL,
   'Acetone', 'Aseton', 'FL', '2', 'D/E', '33',
   'UN 1090 ACETONE, 3, II', 'UN 1090 ASETON, 3, II', 'UN 1090 ACETONE, 3, II, (D/E)', 'UN 1090 ASETON, 3, II, (D/E)',
   'ACETONE', 'ASETON'),
  (3, 1, 1005, 'Ammoniak, watervrij', 'Ammoniak, wasserfrei', 'Ammoniac anhydre', 'Ammonia, anhydrous', 0, 1, '2', '2TC', NULL, 2,
   'UN 1005 AMMONIAK, WATERVRIJ, 2.3 (8)', 'UN 1005 AMMONIAK, WASSERFREI, 2.3 (8)', 'UN 1005 AMMONIAC ANHYDRE, 2.3 (8)', 'UN 1005 AMMONIA, ANHYDROUS, 2.3 (8)',
   'UN 1005 AMMONIAK, WATERVRIJ, 2.3 (8), (C/D)', 'UN 1005 AMMONIAK, WASSERFREI, 2.3 (8), (C/D)', 'UN 1005 AMMONIAC ANHYDRE, 2.3 (8), (C/D)', 'UN 1005 AMMONIA, ANHYDROUS, 2.3 (8), (C/D)',
   '2.3 (8)', 'AMMONIAK, WATERVRIJ', 'AMMONIAK, WASSERFREI', 'AMMONIAC ANHYDRE', 'AMMONIA, ANHYDROUS', '0', 'E0',
   'G', '1', '1', NULL, '95', '0.61', '1', 0, 'T1', 'II A', 'yes',
   'Ammoniak, vandfri', 'Amonyak, susuz', 'AT', '1', 'C/D', '268',
   'UN 1005 AMMONIAK, VANDFRI, 2.3 (8)', 'UN 1005 AMONYAK, SUSUZ, 2.3 (8)', 'UN 1005 AMMONIAK, VANDFRI, 2.3 (8), (C/D)', 'UN 1005 AMONYAK, SUSUZ, 2.3 (8), (C/D)',
   'AMMONIAK, VANDFRI', 'AMONYAK, SUSUZ');

-- labels and each provision table: (substance_id, the item's id); column 1 is what the app reads.
CREATE TABLE labels (substance_id INTEGER, modelnumber TEXT);
INSERT INTO labels VALUES (1, '3'), (2, '3'), (3, '2.3'), (3, '8');

CREATE TABLE specialprovisions (substance_id INTEGER, provision_id TEXT);
INSERT INTO specialprovisions VALUES (1, '243'), (1, '664');
CREATE TABLE packaginginstructions (substance_id INTEGER, provision_id TEXT);
INSERT INTO packaginginstructions VALUES (1, 'P001'), (2, 'P001'), (3, 'P200');
CREATE TABLE specialpackingprovisions (substance_id INTEGER, provision_id TEXT);
CREATE TABLE mixedpackingprovisions (substance_id INTEGER, provision_id TEXT);
INSERT INTO mixedpackingprovisions VALUES (1, 'MP19'), (2, 'MP19'), (3, 'MP9');
CREATE TABLE portabletankinstructions (substance_id INTEGER, provision_id TEXT);
INSERT INTO portabletankinstructions VALUES (1, 'T4'), (2, 'T4'), (3, 'T50');
CREATE TABLE portabletankspecialprovisions (substance_id INTEGER, provision_id TEXT);
INSERT INTO portabletankspecialprovisions VALUES (1, 'TP1'), (2, 'TP1');
CREATE TABLE tankcodes (substance_id INTEGER, provision_id TEXT);
INSERT INTO tankcodes VALUES (1, 'LGBF'), (2, 'LGBF'), (3, 'PxBH(M)');
CREATE TABLE adrtank_specialprovisions (substance_id INTEGER, provision_id TEXT);
CREATE TABLE specialprovisionsforcarriagepackages (substance_id INTEGER, provision_id TEXT);
CREATE TABLE specialprovisionsforcarriagebulks (substance_id INTEGER, provision_id TEXT);
CREATE TABLE specialprovisionsforcarriagehandlings (substance_id INTEGER, provision_id TEXT);
CREATE TABLE specialprovisionsforcarriageoperations (substance_id INTEGER, provision_id TEXT);
INSERT INTO specialprovisionsforcarriageoperations VALUES (1, 'S2'), (2, 'S2');

CREATE TABLE special_provisions (substance_id INTEGER, provision_id TEXT);
CREATE TABLE equipment_required (substance_id INTEGER, provision_id TEXT);
INSERT INTO equipment_required VALUES (1, 'PP'), (1, 'EX'), (2, 'PP'), (3, 'PP'), (3, 'TOX'), (3, 'A');
CREATE TABLE carriage_permitted (substance_id INTEGER, provision_id TEXT);
INSERT INTO carriage_permitted VALUES (1, 'T'), (3, 'T');
CREATE TABLE cargotankequipment (substance_id INTEGER, provision_id TEXT);
CREATE TABLE ventilation (substance_id INTEGER, provision_id TEXT);
INSERT INTO ventilation VALUES (1, 'VE01'), (2, 'VE01');
CREATE TABLE specialprovisionsforcarriageloadingunloadingandhandling (substance_id INTEGER, provision_id TEXT);
CREATE TABLE remarks (substance_id INTEGER, provision_id TEXT);
INSERT INTO remarks VALUES (1, '1'), (3, '31');

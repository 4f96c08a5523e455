-- One small data set for every test, loaded once per JVM by TestDatabase.
DELETE FROM mygo_200409.term;
DELETE FROM mygo_200409.graph_path;
DELETE FROM mygo_200409.species;
DELETE FROM mygo_200409.gene_product;
DELETE FROM mygo_200409.association;
DELETE FROM mygo_200409.evidence;
INSERT INTO mygo_200409.term VALUES (1,'all','universal','all',0,1),
 (1468,'molecular_function','molecular_function','GO:0003674',0,0),(3,'biological_process','biological_process','GO:0008150',0,0),
 (4,'cellular_component','cellular_component','GO:0005575',0,0),(5,'catalytic activity','molecular_function','GO:0003824',0,0),
 (6,'metabolism','biological_process','GO:0008152',0,0),(7,'cytoplasm','cellular_component','GO:0005737',0,0),
 (8,'molecular_function unknown','molecular_function','GO:0005554',0,0),(9,'binding','molecular_function','GO:0005488',0,0),
 (10,'kinase activity','molecular_function','GO:0016301',0,0),(11,'protein kinase activity','molecular_function','GO:0004672',0,0),
 (12,'transporter activity','molecular_function','GO:0005215',0,0),(13,'transport','biological_process','GO:0006810',0,0),
 (14,'nucleus','cellular_component','GO:0005634',0,0),(15,'old function','molecular_function','GO:0000005',1,0);
INSERT INTO mygo_200409.graph_path (term1_id, term2_id, distance) VALUES (1,1,0),(1468,1468,0),(3,3,0),(4,4,0),(5,5,0),(6,6,0),
 (7,7,0),(8,8,0),(9,9,0),(10,10,0),(11,11,0),(12,12,0),(13,13,0),(14,14,0),(1,1468,1),(1,3,1),(1,4,1),(1468,5,1),(1,5,2),
 (3,6,1),(1,6,2),(4,7,1),(1,7,2),(1468,8,1),(1,8,2),(1468,9,1),(1,9,2),(5,10,1),(9,10,1),(1468,10,2),(1,10,3),(10,11,1),(5,11,2),
 (9,11,2),(1468,11,3),(1,11,4),(1468,12,1),(1,12,2),(3,13,1),(1,13,2),(4,14,1),(1,14,2);
INSERT INTO mygo_200409.species VALUES (1,4932,'yeast'),(2,9606,'human');
INSERT INTO mygo_200409.gene_product VALUES (1,'HG1',2),(2,'YG2',1),(3,'HG3',2),(4,'HG4',2),(5,'HG5',2),(6,'HG6',2),
 (7,'HG7',2),(8,'HG8',2),(9,'HG9',2),(10,'HG10',2),(11,'HG11',2),(12,'HG12',2);
INSERT INTO mygo_200409.association (id, term_id, gene_product_id) VALUES (1,5,1),(2,6,1),(3,7,1),(4,5,2),(5,6,2),(6,7,2),
 (7,5,3),(8,5,4),(9,6,4),(10,7,4),(11,8,4),(12,11,5),(13,6,5),(14,7,5),(15,9,6),(16,6,6),(17,7,6),
 (18,12,7),(19,13,7),(20,14,7),(21,12,8),(22,13,8),(23,14,8),(24,12,9),(25,13,9),(26,14,9),
 (27,12,10),(28,13,10),(29,14,10),(30,12,11),(31,13,11),(32,14,11),(33,12,12),(34,13,12),(35,14,12);
INSERT INTO mygo_200409.evidence (code, association_id) VALUES ('IDA',1),('TAS',2),('IEA',3),('IDA',4),('IDA',5),('IDA',6),
 ('IDA',7),('IMP',8),('IEA',8),('IGI',9),('IPI',10),('IDA',11),('IDA',12),('IDA',13),('IDA',14),('IDA',15),('IDA',16),
 ('IDA',17),('IDA',18),('IDA',19),('IDA',20),('IDA',21),('IDA',22),('IDA',23),('IDA',24),('IDA',25),('IDA',26),
 ('IDA',27),('IDA',28),('IDA',29),('IDA',30),('IDA',31),('IDA',32),('IDA',33),('IDA',34),('IDA',35);
-- Terms with the short term_type spelling, which the superfamily jobs join on.
INSERT INTO mygo_200409.term VALUES (16,'hydrolase activity','function','GO:0016787',0,0),
 (17,'proteolysis','process','GO:0006508',0,0),(18,'cytosol','component','GO:0005829',0,0);
INSERT INTO mygo_200409.graph_path (term1_id, term2_id, distance) VALUES (16,16,0),(5,16,1),(1468,16,2),(1,16,3),
 (17,17,0),(6,17,1),(3,17,2),(1,17,3),(18,18,0),(7,18,1),(4,18,2),(1,18,3);
DELETE FROM mygo_200503.term;
DELETE FROM mygo_200503.graph_path;
DELETE FROM mygo_200503.association;
INSERT INTO mygo_200503.term SELECT * FROM mygo_200409.term;
INSERT INTO mygo_200503.graph_path SELECT * FROM mygo_200409.graph_path;
INSERT INTO mygo_200503.association SELECT * FROM mygo_200409.association;
-- SCOP: superfamily 300 holds the domains of 1abc, 2def and 3ghi, superfamily 310 that of 4jkl;
-- 5mno and 6pqr have GO terms but no domain.
DELETE FROM scop.scopnode;
DELETE FROM scop.pdb2go_20041028;
DELETE FROM scop.scop2go_20050517;
DELETE FROM go_xref.goprobabilities_200409;
DELETE FROM go_xref.PofSuperfamily;
DELETE FROM go_xref.AllFunctionsForSuperfamilies;
DELETE FROM go_xref.PofFunctionGivenSuperfamily;
DELETE FROM go_xref.PofProcessGivenSuperfamily;
DELETE FROM go_xref.PofComponentGivenSuperfamily;
INSERT INTO scop.scopnode VALUES (100,'cl',NULL,'All alpha proteins',NULL),(200,'cf',100,'Fold A',NULL),
 (300,'sf',200,'Superfamily A',NULL),(400,'fa',300,'Family A',NULL),(500,'dm',400,'Protein A',NULL),
 (600,'sp',500,'Species A',NULL),(701,'px',600,'d1abca_','1abc'),(702,'px',600,'d2defa_','2def'),
 (703,'px',600,'d3ghia_','3ghi'),(310,'sf',200,'Superfamily B',NULL),(410,'fa',310,'Family B',NULL),
 (510,'dm',410,'Protein B',NULL),(610,'sp',510,'Species B',NULL),(711,'px',610,'d4jkla_','4jkl');
INSERT INTO scop.pdb2go_20041028 VALUES ('1abc','GO:0004672',3),('1abc','GO:0016787',3),('2def','GO:0016787',3),
 ('3ghi','GO:0005488',3),('4jkl','GO:0016301',3),('5mno','GO:0005215',3),('6pqr','GO:0003824',3),
 ('1abc','GO:0006508',1),('2def','GO:0006508',1),('5mno','GO:0006810',1),
 ('1abc','GO:0005829',2),('4jkl','GO:0005829',2),('6pqr','GO:0005634',2);
-- Each aspect's fractions add up to 0.5.
INSERT INTO go_xref.goprobabilities_200409 VALUES ('GO:0003824',0.25,'F'),('GO:0016787',0.125,'F'),
 ('GO:0005488',0.0625,'F'),('GO:0016301',0.03125,'F'),('GO:0004672',0.015625,'F'),('GO:0005215',0.015625,'F'),
 ('GO:0008152',0.25,'P'),('GO:0006508',0.125,'P'),('GO:0006810',0.125,'P'),
 ('GO:0005737',0.25,'C'),('GO:0005829',0.125,'C'),('GO:0005634',0.125,'C');
-- The gold-standard jobs: the SGD annotations of gold-standard ORF YIX901C (the IEA and the 'unknown' rows do not count).
DELETE FROM sgd_static_200409.tblGOAnnotation WHERE featureName = 'YIX901C';
INSERT INTO sgd_static_200409.tblGOAnnotation VALUES ('YIX901C',8152,'P','IDA','metabolism'),
 ('YIX901C',5737,'C','IDA','cytoplasm'),('YIX901C',16301,'F','IDA','kinase activity'),
 ('YIX901C',5488,'F','IEA','binding'),('YIX901C',5554,'F','IDA','molecular_function unknown');
-- GO probability jobs: isomerase activity (gene products 2 yeast, 3), generation of energy (2, 4) and vacuole (2, 4, 5)
-- under catalytic activity, metabolism and cytoplasm; Astral95: superfamily 1000 holds 1abc and 2xyz, 2000 holds 3def.
INSERT INTO mygo_200409.term VALUES (100,'isomerase activity','function','GO:0016853',0,0),
 (101,'generation of precursor metabolites and energy','process','GO:0006091',0,0),(102,'vacuole','component','GO:0005773',0,0);
INSERT INTO mygo_200409.graph_path (term1_id, term2_id, distance) VALUES (100,100,0),(5,100,1),(1468,100,2),(1,100,3),
 (101,101,0),(6,101,1),(3,101,2),(1,101,3),(102,102,0),(7,102,1),(4,102,2),(1,102,3);
INSERT INTO mygo_200409.association (id, term_id, gene_product_id) VALUES (100,100,3),(101,100,2),(102,101,2),(103,101,4),
 (104,102,2),(105,102,4),(106,102,5);
INSERT INTO mygo_200409.evidence (code, association_id) VALUES ('IDA',100),('IDA',101),('IDA',102),('IDA',103),('IDA',104),
 ('IDA',105),('IDA',106);
DELETE FROM go_xref.astral95_pdb_go_mapping;
DELETE FROM go_xref.astral95_sf_pdb_mapping;
DELETE FROM go_xref.pofsf_astral95;
INSERT INTO go_xref.astral95_pdb_go_mapping VALUES ('1abc','GO:0016787'),('2xyz','GO:0003824'),('3def','GO:0008152');
INSERT INTO go_xref.astral95_sf_pdb_mapping VALUES (1000,'1abc'),(1000,'2xyz'),(2000,'3def');
INSERT INTO go_xref.pofsf_astral95 VALUES (1000,0.5),(2000,0.25);
-- Evaluation, rank-building and count jobs: YAL801W has confident SGD functions, YBR802C is unknown; gene 1
-- is annotated to the short-spelled function and process (associations 300, 301) for CalculateNofFGO.
INSERT INTO mygo_200409.association (id, term_id, gene_product_id) VALUES (300,16,1),(301,17,1);
INSERT INTO mygo_200409.evidence (code, association_id) VALUES ('IDA',300),('IDA',301);
DELETE FROM sgd_static_200409.tblGOAnnotation WHERE featureName = 'YAL801W';
INSERT INTO sgd_static_200409.tblGOAnnotation VALUES ('YAL801W',4672,'F','IDA','protein kinase activity'),
 ('YAL801W',5215,'F','IEA','transporter activity'),('YAL801W',6810,'P','IDA','transport'),
 ('YAL801W',8152,'P','IMP','metabolism'),('YAL801W',5737,'C','IDA','cytoplasm');
DELETE FROM mygo_200409.general_functions;
INSERT INTO mygo_200409.general_functions VALUES ('GO:0005488');
DELETE FROM go_xref.poffevaluation_singledomain_processonly_sf_20060201;
INSERT INTO go_xref.poffevaluation_singledomain_processonly_sf_20060201 VALUES ('YAL801W','GO:0005488',0.05,1),
 ('YAL801W','GO:0016301',0.05,0.2),('YAL801W','GO:0005215',0.5,0.6),('YAL801W','GO:0004672',0.00000001,1),
 ('YAL801W','GO:0016787',0.001,0.5);
DELETE FROM go_xref.poffevaluation_gobackground_noyeast_20051028;
INSERT INTO go_xref.poffevaluation_gobackground_noyeast_20051028 VALUES ('YAL801W','GO:0005488',0.9,0.2),
 ('YAL801W','GO:0016301',0.8,0.7),('YBR802C','GO:0005215',0.5,1);
DELETE FROM go_xref.poffevaluation_sfbackground_noyeast_20051028;
INSERT INTO go_xref.poffevaluation_sfbackground_noyeast_20051028 VALUES ('YAL801W','GO:0005488',0.9,0.2),
 ('YAL801W','GO:0005554',0.1,0);
DELETE FROM go_xref.poffevaluation_noyeast_20051028;
INSERT INTO go_xref.poffevaluation_noyeast_20051028 SELECT 'YAL801W', 'GO:0005488', seq / 100, 0 FROM go_xref.seq_1_to_11;
INSERT INTO go_xref.poffevaluation_noyeast_20051028 VALUES ('YBR802C','GO:0005215',0.5,1);
DELETE FROM go_xref.funcfromstruc_onlyabipreds;
INSERT INTO go_xref.funcfromstruc_onlyabipreds VALUES ('YAL801W','GO:0005488',1,0.1,'abi'),
 ('YAL801W','GO:0016301',1,0.1,'pcons'),('YAL801W','GO:0005215',0,0.1,'orfeus'),('YAL801W','GO:0003674',0,0.05,'abi');
DELETE FROM go_xref.doublet_distances_noyeast_process;
INSERT INTO go_xref.doublet_distances_noyeast_process VALUES ('YAL801W','GO:0016301',0.01,1),
 ('YAL801W','GO:0004672',0.01,2),('YAL801W','GO:0016787',0.05,3);
DELETE FROM go_xref.doublet_component_usingbranches;
INSERT INTO go_xref.doublet_component_usingbranches VALUES ('YAL801W','GO:0005488',0.01,1),('YAL801W','GO:0005215',0.02,0);
-- Function probability jobs: ion transport (process), nuclear membrane (component) and two
-- transporter functions, on the transport genes 7 to 11 and the yeast gene 200; the yeast ORF
-- YGR201W, its domain d1 in superfamilies 250 and 260, and the inputs the user loads.
INSERT INTO mygo_200409.term VALUES (201,'ion transporter activity','function','GO:0000201',0,0),
 (202,'cation transporter activity','function','GO:0000202',0,0),(211,'ion transport','process','GO:0000211',0,0),
 (221,'nuclear membrane','component','GO:0000221',0,0);
INSERT INTO mygo_200409.graph_path (term1_id, term2_id, distance) VALUES (201,201,0),(12,201,1),(1468,201,2),(1,201,3),
 (202,202,0),(201,202,1),(12,202,2),(1468,202,3),(1,202,4),(211,211,0),(13,211,1),(3,211,2),(1,211,3),
 (221,221,0),(14,221,1),(4,221,2),(1,221,3);
INSERT INTO mygo_200409.gene_product VALUES (200,'YG200',1);
INSERT INTO mygo_200409.association (id, term_id, gene_product_id) VALUES (200,202,7),(201,211,7),(202,221,7),
 (203,201,8),(204,211,8),(205,221,8),(206,211,9),(207,221,9),(208,201,10),(209,211,10),(210,202,11),(211,221,11),
 (212,201,200),(213,211,200),(214,221,200);
INSERT INTO mygo_200409.evidence (code, association_id) VALUES ('IDA',200),('IDA',201),('IDA',202),('IDA',203),
 ('IDA',204),('IDA',205),('IDA',206),('IDA',207),('IDA',208),('IDA',209),('IDA',210),('IDA',211),('IDA',212),
 ('IDA',213),('IDA',214);
DELETE FROM sgd_static_200409.tblGOAnnotation WHERE featureName = 'YGR201W';
INSERT INTO sgd_static_200409.tblGOAnnotation VALUES ('YGR201W',211,'P','IDA','ion transport'),
 ('YGR201W',221,'C','IDA','nuclear membrane'),('YGR201W',202,'F','IDA','cation transporter activity');
DELETE FROM go_xref.gold_standard_orfs;
DELETE FROM go_xref.SingleDomainProtein;
DELETE FROM go_xref.yeastSFpredictionMike;
DELETE FROM go_xref.yeastSFpredictionNoBgMike;
DELETE FROM go_xref.yeastsfprediction_20060131;
DELETE FROM go_xref.PofFGivenPL_noyeast;
DELETE FROM go_xref.poffgivenpc_noyeast;
DELETE FROM go_xref.pofgo_noyeast;
DELETE FROM go_xref.ngo_noyeast;
DELETE FROM go_xref.nfgo_noyeast;
INSERT INTO go_xref.gold_standard_orfs VALUES ('YGR201W');
INSERT INTO go_xref.SingleDomainProtein VALUES ('YGR201W');
INSERT INTO go_xref.yeastSFpredictionMike VALUES ('YGR201W','d1',250,0.8),('YGR201W','d1',260,0.5);
INSERT INTO go_xref.yeastSFpredictionNoBgMike SELECT * FROM go_xref.yeastSFpredictionMike;
INSERT INTO go_xref.yeastsfprediction_20060131 VALUES ('YGR201W','d1',250,0.8);
INSERT INTO go_xref.PofFGivenPL_noyeast VALUES ('GO:0000201','GO:0000211','GO:0000221',5,3,0.6),
 ('GO:0000202','GO:0000211','GO:0000221',10,3,0.3);
INSERT INTO go_xref.poffgivenpc_noyeast VALUES ('GO:0000201','GO:0000211','GO:0000221',2,3,0.6667,NULL,NULL),
 ('GO:0016787','GO:0000211','GO:0000221',1,3,0.3333,NULL,NULL);
INSERT INTO go_xref.pofgo_noyeast VALUES ('GO:0000201',0.1),('GO:0000202',0.05);
INSERT INTO go_xref.ngo_noyeast VALUES ('GO:0000211',6);
INSERT INTO go_xref.nfgo_noyeast VALUES ('GO:0000201','GO:0000211',3),('GO:0016787','GO:0000211',1);
